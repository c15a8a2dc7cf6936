/*
 * Keeps the French snackbar texts as public constants in one place. The calendar test compares
 * msgAucunFilm with the text of the shown snackbar, so rewording a message here also changes what
 * that assertion expects.
 */
package com.lordeza.object;

/**
 * The messages that the screens show in their snackbars.
 */
public class Const {

    public static final String msgErreur = "Une erreur est survenue, veuillez réessayer.";
    public static final String msgErreurInternet = "Vérifiez votre connexion internet.";
    public static final String msgErreurRecherche = "Saisissez au moins 3 caractères pour la recherche.";
    public static final String msgErreurVote = "Vous avez déjà voté.";
    public static final String msgSuccesVote = "Votre vote a bien été enregistré. Merci !";
    public static final String msgAucunFilm = "Aucun film pour cette date.";
    public static final String msgAucunResultat = "Aucun résultat.";
    public static final String msgVideActus = "Aucune actualité pour le moment.";
}
