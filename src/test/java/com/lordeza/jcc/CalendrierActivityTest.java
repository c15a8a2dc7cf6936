package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.object.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The calendar opens at the device's today, which it reads from java.util.Calendar, the JVM's own
 * clock that the host does not set. Today is after the festival, so its days are reached by
 * putting the shown day (strDate, the day that the buttons step from) on one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendrierActivityTest {

    @Test
    public void theCalendarStepsBackToTheFirstDayAndNoFurtherAndATapOpensTheFilmOrTheProgramme() throws Exception {
        Ecrans.serveur();
        final CalendrierActivity calendrier = ouvrir();
        // strDate is set by reflection to the day after the first, so one step back reaches the
        // first day.
        ReflectionHelpers.setField(calendrier, "strDate", "2016-10-29");

        calendrier.findViewById(R.id.btn_pred).performClick();
        attendreLeJour(calendrier, "2016-10-28");
        calendrier.findViewById(R.id.btn_pred).performClick();
        // A second step back stays on 2016-10-28: the first day is the lower bound.
        attendreLeJour(calendrier, "2016-10-28");
        // 8 films on 2016-10-28, three a row
        LinearLayout films = (LinearLayout) calendrier.findViewById(R.id.layoutCM);
        // 8 films at three a row give ceil(8/3) = 3 rows.
        assertEquals(3, films.getChildCount());
        View rangee = films.getChildAt(0);
        assertEquals("La Nuit des lampions", texte(rangee, R.id.nom1));
        assertEquals("Leïla Ben Salem", texte(rangee, R.id.realisateur1));
        assertEquals("Courts métrages - programme 2", texte(rangee, R.id.nom3));

        rangee.findViewById(R.id.item1).performClick();
        Intent film = shadowOf(calendrier).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        // code_film travels as a string extra.
        assertEquals("1", film.getStringExtra("code_film"));
        rangee.findViewById(R.id.item3).performClick();
        Intent programme = shadowOf(calendrier).getNextStartedActivity();
        assertEquals(ProgrammeCMActivity.class.getName(), programme.getComponent().getClassName());
        assertEquals("4", programme.getStringExtra("code_film"));
        // The third item of row 0 is a short-film programme: it opens ProgrammeCMActivity, with cm
        // as the string "true", not a boolean.
        assertEquals("true", programme.getStringExtra("cm"));
    }

    @Test
    public void aDayWithNoFilmShowsTheMessageAndNoRowAndTheLastDayIsTheFurthest() throws Exception {
        Ecrans.serveur();
        final CalendrierActivity calendrier = ouvrir();
        // The shown day starts as the JVM's today in yyyy-MM-dd; today has no film, so the message
        // snackbar appears.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), texte(calendrier.getWindow().getDecorView(), R.id.txt_date));
        Ecrans.attendreEnAvancant(() -> Const.msgAucunFilm.equals(Ecrans.snackbar(calendrier)));

        ReflectionHelpers.setField(calendrier, "strDate", "2016-11-04");
        calendrier.findViewById(R.id.btn_suiv).performClick();
        attendreLeJour(calendrier, "2016-11-05");
        calendrier.findViewById(R.id.btn_suiv).performClick();
        // 2016-11-05 is the last day: a further step forward stays on it.
        attendreLeJour(calendrier, "2016-11-05");
        LinearLayout films = (LinearLayout) calendrier.findViewById(R.id.layoutCM);
        assertEquals("Le Retour du fils", texte(films.getChildAt(0), R.id.nom1));

        // from a day with films to a day with none: no row of the previous day stays
        ReflectionHelpers.setField(calendrier, "strDate", "2016-11-07");
        calendrier.findViewById(R.id.btn_pred).performClick();
        attendreLeJour(calendrier, "2016-11-06");
        // The layout held from 2016-11-05 is the same view, emptied, not replaced.
        assertEquals(0, films.getChildCount());
    }

    private static CalendrierActivity ouvrir() throws Exception {
        final CalendrierActivity calendrier = Robolectric.buildActivity(CalendrierActivity.class).setup().get();
        // The progress bar gone marks the end of the first day's request.
        Ecrans.attendre(() -> calendrier.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return calendrier;
    }

    /** Waits for the day's answer, then checks the day that the screen shows. */
    private static void attendreLeJour(final CalendrierActivity calendrier, String jour) throws Exception {
        // The date is checked only once the request has ended, when that day's films are in place.
        Ecrans.attendre(() -> calendrier.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(jour, texte(calendrier.getWindow().getDecorView(), R.id.txt_date));
    }

    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }
}
