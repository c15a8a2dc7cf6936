/*
 * Stand-in for the festival's API server, which can't be reached from here. It serves the
 * endpoints of api.md on this machine, at 127.0.0.1, and computes every answer from a data file
 * and the request: stubs/serveur/donnees.json, or the file that the system property jcc.donnees
 * names. The images are the files found beside that data file. Users (add_user) and votes
 * (add_vote) are kept in memory only, for the life of the server.
 *
 * Data model (donnees.json): salles; films (competition lm|pp|cm|ccp, section, ouverture,
 * id_categorie, and the programmes of short films: programme "1" or programme_cp "1", whose
 * films point to them with id_prog); realisateurs (joined to films by nom); acteurs (id_film);
 * seances (id_film, id_salle, date, horaire); categories (hommage|anniversaire); jury (section,
 * president); prix (type or|argent|bronze|paralelle|autre, id_film or id_acteur); actualites
 * (galerie: image paths); partenaires.
 *
 * Paths:  GET /JCC/index.php/api/<endpoint>[/][?param=value...]   the JSON answers
 *         GET /JCC/<path>                                          the file <path> of the data folder
 */
package com.lordeza.serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ServeurJcc {

    private static final String API = "/JCC/index.php/api/";
    private static final String FICHIERS = "/JCC/";
    private static final String[] SECTIONS = {"film_russe", "panorama", "asiatique", "monde",
            "la_derniere_seance", "Haydee", "olivier", "carte", "Seance_speciales", "focus"};
    private static final String[] COMPETITIONS = {"lm", "pp", "cm", "ccp"};
    private static final String[] PRIX = {"or", "argent", "bronze", "paralelle", "autre"};

    private final HttpServer serveur;
    private final ExecutorService executeur;
    private final File dossier;

    // The data file, indexed. Every table keeps the file's order.
    private final Map<String, JSONObject> films;
    private final Map<String, JSONObject> salles;
    private final Map<String, JSONObject> acteurs;
    private final Map<String, JSONObject> realisateurs = new HashMap<String, JSONObject>();
    private final List<JSONObject> seances;
    private final List<JSONObject> categories;
    private final List<JSONObject> jury;
    private final List<JSONObject> prix;
    private final List<JSONObject> actualites;
    private final List<JSONObject> partenaires;

    // In memory: users by id_user, id_compte -> id_user, and id_user -> id_film voted for.
    private final Map<String, JSONObject> utilisateurs = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> comptes = new HashMap<String, String>();
    private final Map<String, String> votes = new HashMap<String, String>();

    /** Reads the data file (system property jcc.donnees), binds 127.0.0.1 on a free port, starts. */
    public static ServeurJcc demarrer() throws IOException {
        return demarrer(0);
    }

    private static ServeurJcc demarrer(int port) throws IOException {
        File donnees = new File(System.getProperty("jcc.donnees", "stubs/serveur/donnees.json"));
        ServeurJcc s = new ServeurJcc(donnees, port);
        s.serveur.start();
        return s;
    }

    /** The base to put in place of the app's "http://203.0.113.10/", e.g. "http://127.0.0.1:PORT/". */
    public String adresse() {
        return "http://127.0.0.1:" + serveur.getAddress().getPort() + "/";
    }

    public void arreter() {
        serveur.stop(0);
        executeur.shutdownNow();
    }

    /** Starts the server (optional argument: the port) and prints its address. */
    public static void main(String[] args) throws IOException {
        ServeurJcc s = demarrer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Serveur du festival : " + s.adresse());
        System.out.println("Dossier des données : " + s.dossier.getPath());
        System.out.println("Exemple : " + s.adresse() + "JCC/index.php/api/getfilm_par_date/?date=2016-10-29");
    }

    private ServeurJcc(File donnees, int port) throws IOException {
        if (!donnees.isFile()) {
            throw new FileNotFoundException("Fichier de données introuvable : " + donnees.getAbsolutePath()
                    + " (propriété système jcc.donnees)");
        }
        JSONObject racine;
        try {
            racine = new JSONObject(new String(Files.readAllBytes(donnees.toPath()), StandardCharsets.UTF_8));
            films = index(racine.optJSONArray("films"));
            salles = index(racine.optJSONArray("salles"));
            acteurs = index(racine.optJSONArray("acteurs"));
            for (JSONObject r : liste(racine.optJSONArray("realisateurs"))) {
                realisateurs.put(str(r, "nom"), r);
            }
            seances = liste(racine.optJSONArray("seances"));
            categories = liste(racine.optJSONArray("categories"));
            jury = liste(racine.optJSONArray("jury"));
            prix = liste(racine.optJSONArray("prix"));
            actualites = liste(racine.optJSONArray("actualites"));
            partenaires = liste(racine.optJSONArray("partenaires"));
        } catch (JSONException e) {
            throw new IOException("Fichier de données illisible : " + donnees + " : " + e.getMessage(), e);
        }
        Collections.sort(seances, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return (str(a, "date") + " " + str(a, "horaire")).compareTo(str(b, "date") + " " + str(b, "horaire"));
            }
        });
        dossier = donnees.getAbsoluteFile().getParentFile().getCanonicalFile();

        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executeur = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "serveur-jcc");
                t.setDaemon(true);
                return t;
            }
        });
        serveur.setExecutor(executeur);
        serveur.createContext("/", this::repondre);
    }

    // ---------------------------------------------------------------- HTTP

    private void repondre(HttpExchange echange) throws IOException {
        try {
            String chemin = echange.getRequestURI().getPath();
            if (!"GET".equals(echange.getRequestMethod())) {
                envoyerJson(echange, 405, refus("Méthode non prise en charge : " + echange.getRequestMethod()));
            } else if (chemin.startsWith(API)) {
                String point = chemin.substring(API.length());
                if (point.endsWith("/")) {
                    point = point.substring(0, point.length() - 1);
                }
                Object reponse = api(point, parametres(echange.getRequestURI().getRawQuery()));
                if (reponse == null) {
                    envoyerJson(echange, 404, refus("Service inconnu : " + point));
                } else {
                    envoyerJson(echange, 200, reponse);
                }
            } else if (chemin.startsWith(FICHIERS)) {
                envoyerFichier(echange, chemin.substring(FICHIERS.length()));
            } else {
                envoyerJson(echange, 404, refus("Introuvable : " + chemin));
            }
        } catch (IOException e) {
            // The client went away, or the server is stopping: there is no one to answer.
        } catch (Exception e) {
            boolean malFormee = e instanceof IllegalArgumentException;
            if (!malFormee) {
                e.printStackTrace();
            }
            try {
                envoyerJson(echange, malFormee ? 400 : 500,
                        refus((malFormee ? "Requête mal formée : " : "Erreur du serveur : ") + e.getMessage()));
            } catch (IOException ignoree) {
                // Headers already sent, or the client is gone.
            }
        } finally {
            echange.close();
        }
    }

    private void envoyerJson(HttpExchange echange, int code, Object json) throws IOException {
        envoyer(echange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void envoyerFichier(HttpExchange echange, String relatif) throws IOException {
        File fichier = new File(dossier, relatif).getCanonicalFile();
        if (relatif.isEmpty() || !fichier.getPath().startsWith(dossier.getPath() + File.separator) || !fichier.isFile()) {
            envoyerJson(echange, 404, refus("Fichier introuvable : " + relatif));
            return;
        }
        String nom = fichier.getName().toLowerCase(Locale.ROOT);
        String type = nom.endsWith(".png") ? "image/png"
                : nom.endsWith(".jpg") || nom.endsWith(".jpeg") ? "image/jpeg"
                : nom.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        envoyer(echange, 200, type, Files.readAllBytes(fichier.toPath()));
    }

    private static void envoyer(HttpExchange echange, int code, String type, byte[] corps) throws IOException {
        echange.getResponseHeaders().set("Content-Type", type);
        echange.sendResponseHeaders(code, corps.length == 0 ? -1 : corps.length);
        if (corps.length > 0) {
            OutputStream sortie = echange.getResponseBody();
            sortie.write(corps);
            sortie.close();
        }
    }

    /** The query string's parameters, URL-decoded as UTF-8 (a '+' is a space). */
    private static Map<String, String> parametres(String requete) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (requete == null) {
            return p;
        }
        if (requete.matches("[\\x00-\\xff]*[\\x80-\\xff][\\x00-\\xff]*")) {
            // Raw UTF-8 bytes sent unencoded arrive as one char per byte: read them again as UTF-8.
            requete = new String(requete.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        for (String morceau : requete.split("&")) {
            if (morceau.isEmpty()) {
                continue;
            }
            int egal = morceau.indexOf('=');
            String nom = egal < 0 ? morceau : morceau.substring(0, egal);
            String valeur = egal < 0 ? "" : morceau.substring(egal + 1);
            try {
                p.put(URLDecoder.decode(nom, "UTF-8"), URLDecoder.decode(valeur, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- endpoints

    /** The answer of an endpoint (a JSONObject, or a JSONArray), null for an unknown endpoint. */
    private Object api(String point, Map<String, String> p) throws JSONException {
        switch (point) {
            case "get_film_du_jour": return filmsDuJour();
            case "getfilm_par_date": return filmsParDate(p.get("date"));
            case "json_get_film_par_salle": return filmsParSalle(p.get("id_salle"));
            case "get_recherche": return recherche(p.get("key"));
            case "get_detail_film_by_id": return detailFilm(p.get("id_film"));
            case "get_film_par_categorie": return filmsParCategorie();
            case "json_get_section_paralelle": return sectionsParalleles();
            case "getfilm_ouverture": return filmsOuverture();
            case "getfilm_hommage": return categoriesSpeciales("hommage");
            case "getfilm_50_anniversaire": return categoriesSpeciales("anniversaire");
            case "getfilm_by_programme": return programme(p.get("id_prog"), "programme");
            case "getfilm_by_programme_cp": return programme(p.get("id_prog"), "programme_cp");
            case "json_get_salle": return listeSalles();
            case "json_get_jury": return listeJury();
            case "get_liste_prix": return listePrix();
            case "getactualite": return listeActualites();
            case "json_get_partenaire": return listePartenaires();
            case "add_user": return ajouterUtilisateur(p);
            case "add_vote": return ajouterVote(p.get("id_film"), p.get("id_user"));
            default: return null;
        }
    }

    /**
     * The screenings of today (server clock, or the day that the system property jcc.jour gives as
     * yyyy-MM-dd), one row per screening, joined with film and salle.
     */
    private JSONObject filmsDuJour() throws JSONException {
        String aujourdhui = System.getProperty("jcc.jour",
                new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        JSONArray liste = new JSONArray();
        for (JSONObject s : seances) {
            JSONObject film = films.get(str(s, "id_film"));
            JSONObject salle = salles.get(str(s, "id_salle"));
            if (aujourdhui.equals(str(s, "date")) && film != null && salle != null) {
                liste.put(ligneFilm(film).put("id_salle", str(salle, "id")).put("nom", str(salle, "nom"))
                        .put("adresse", str(salle, "adresse")).put("date", str(s, "date")).put("horaire", str(s, "horaire")));
            }
        }
        return ok(liste.length() == 0 ? "Aucune séance aujourd'hui (" + aujourdhui + ")."
                : liste.length() + " séance(s) aujourd'hui (" + aujourdhui + ").").put("film", liste);
    }

    private JSONObject filmsParDate(String date) throws JSONException {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return refus("Date invalide : « " + date + " » (attendu AAAA-MM-JJ).");
        }
        Set<String> ids = new LinkedHashSet<String>();
        for (JSONObject s : seances) {
            if (date.equals(str(s, "date"))) {
                ids.add(str(s, "id_film"));
            }
        }
        JSONArray liste = lignesFilms(ids);
        return ok(liste.length() == 0 ? "Aucun film le " + date + "." : liste.length() + " film(s) le " + date + ".")
                .put("film", liste);
    }

    private JSONObject filmsParSalle(String idSalle) throws JSONException {
        JSONObject salle = idSalle == null ? null : salles.get(idSalle);
        if (salle == null) {
            return refus("Salle introuvable : « " + idSalle + " ».");
        }
        Set<String> ids = new LinkedHashSet<String>();
        for (JSONObject s : seances) {
            if (idSalle.equals(str(s, "id_salle"))) {
                ids.add(str(s, "id_film"));
            }
        }
        JSONArray liste = lignesFilms(ids);
        return ok(liste.length() + " film(s) à la salle " + str(salle, "nom") + ".").put("film", liste);
    }

    /** Films whose title or director contains the key, salles whose name contains it (case-insensitive). */
    private JSONObject recherche(String cle) throws JSONException {
        String mot = cle == null ? "" : cle.trim().toLowerCase(Locale.ROOT);
        if (mot.isEmpty()) {
            return refus("Veuillez saisir un mot à rechercher.");
        }
        JSONArray trouves = new JSONArray();
        for (JSONObject f : films.values()) {
            if (contient(str(f, "titre"), mot) || contient(str(f, "realisateur"), mot)) {
                trouves.put(ligneFilm(f));
            }
        }
        JSONArray sallesTrouvees = new JSONArray();
        for (JSONObject s : salles.values()) {
            if (contient(str(s, "nom"), mot)) {
                sallesTrouvees.put(ligneSalle(s));
            }
        }
        return ok(trouves.length() + " film(s) et " + sallesTrouvees.length() + " salle(s) pour « " + cle.trim() + " ».")
                .put("film", trouves).put("salle", sallesTrouvees);
    }

    /** The film page: the film, its actors, its screenings joined with their salles. */
    private JSONObject detailFilm(String id) throws JSONException {
        JSONObject f = id == null ? null : films.get(id);
        if (f == null) {
            return refus("Film introuvable : « " + id + " ».");
        }
        JSONObject r = realisateurs.get(str(f, "realisateur"));
        JSONObject film = new JSONObject()
                .put("id", id).put("id_film", id)
                .put("titre", str(f, "titre"))
                .put("url_partage", str(f, "url_partage", adresse() + "JCC/index.php/api/get_detail_film_by_id/?id_film=" + id))
                .put("genre", str(f, "genre"))
                .put("duree", str(f, "duree"))
                .put("pays", str(f, "pays"))
                .put("date", str(f, "date", "0000-00-00"))
                .put("description_film", str(f, "description"))
                .put("categorie", categorie(f))
                .put("youtube_key", str(f, "youtube_key"))
                .put("image", str(f, "image"))
                .put("image_couverture", str(f, "image_couverture", str(f, "image")))
                .put("realisateur", str(f, "realisateur"))
                .put("desc_realisateur", str(r, "description"))
                .put("image_realisateur", str(r, "image"))
                .put("image_realisateur_cov", str(r, "image_couverture"))
                .put("image_realisateur_cercle", str(r, "image_cercle"))
                .put("programme", drapeau(f, "programme"))
                .put("programme_cp", drapeau(f, "programme_cp"));
        JSONArray distribution = new JSONArray();
        for (JSONObject a : acteurs.values()) {
            if (id.equals(str(a, "id_film"))) {
                distribution.put(ligneActeur(a));
            }
        }
        JSONArray projections = new JSONArray();
        for (JSONObject s : seances) {
            JSONObject salle = salles.get(str(s, "id_salle"));
            if (id.equals(str(s, "id_film")) && salle != null) {
                projections.put(ligneSalle(salle).put("id_salle", str(salle, "id"))
                        .put("date", str(s, "date")).put("horaire", str(s, "horaire")));
            }
        }
        return ok(str(f, "titre")).put("film", new JSONArray().put(film))
                .put("acteur", distribution).put("salle", projections);
    }

    /** lm and pp: the films of those competitions; cm and ccp: the programmes, with their film count. */
    private JSONObject filmsParCategorie() throws JSONException {
        JSONObject reponse = ok("Films en compétition.");
        for (String c : COMPETITIONS) {
            JSONArray liste = new JSONArray();
            for (JSONObject f : films.values()) {
                if (c.equals(str(f, "competition"))) {
                    JSONObject ligne = ligneFilm(f);
                    if (c.equals("cm")) {
                        ligne.put("total_cm", String.valueOf(filmsDuProgramme(str(f, "id")).size()));
                    } else if (c.equals("ccp")) {
                        ligne.put("total_cp", String.valueOf(filmsDuProgramme(str(f, "id")).size()));
                    }
                    liste.put(ligne);
                }
            }
            reponse.put(c, liste);
        }
        return reponse;
    }

    private JSONObject sectionsParalleles() throws JSONException {
        JSONObject reponse = ok("Sections parallèles.");
        for (String section : SECTIONS) {
            reponse.put(section, new JSONArray());
        }
        for (JSONObject f : films.values()) {
            String section = str(f, "section");
            if (!section.isEmpty()) {
                if (!reponse.has(section)) {
                    reponse.put(section, new JSONArray());
                }
                reponse.getJSONArray(section).put(ligneFilm(f));
            }
        }
        return reponse;
    }

    private JSONObject filmsOuverture() throws JSONException {
        JSONArray liste = new JSONArray();
        for (JSONObject f : films.values()) {
            if (f.optBoolean("ouverture")) {
                liste.put(ligneFilm(f));
            }
        }
        return ok("Films d'ouverture.").put("film", liste);
    }

    /** A bare array: [{libelle_categorie, film:[...]}] for the categories of that type. */
    private JSONArray categoriesSpeciales(String type) throws JSONException {
        JSONArray reponse = new JSONArray();
        for (JSONObject c : categories) {
            if (!type.equals(str(c, "type"))) {
                continue;
            }
            JSONArray liste = new JSONArray();
            for (JSONObject f : films.values()) {
                if (str(c, "id").equals(str(f, "id_categorie"))) {
                    // A programme of short films comes with an empty image: the app shows its own.
                    liste.put(ligneFilm(f).put("image", estProgramme(f) ? "" : str(f, "image")));
                }
            }
            reponse.put(new JSONObject().put("id", str(c, "id"))
                    .put("libelle_categorie", str(c, "libelle_categorie")).put("film", liste));
        }
        return reponse;
    }

    /** The films that the programme groups; the programme must carry the flag ("programme" or "programme_cp"). */
    private JSONObject programme(String id, String drapeau) throws JSONException {
        JSONObject p = id == null ? null : films.get(id);
        if (p == null || !"1".equals(drapeau(p, drapeau))) {
            return refus("Aucun programme " + (drapeau.equals("programme") ? "de courts métrages" : "Ciné-promesse")
                    + " ne porte l'identifiant « " + id + " ».");
        }
        JSONArray liste = new JSONArray();
        for (JSONObject f : filmsDuProgramme(id)) {
            liste.put(ligneFilm(f));
        }
        return ok(str(p, "titre")).put("film", liste);
    }

    private JSONObject listeSalles() throws JSONException {
        JSONArray liste = new JSONArray();
        for (JSONObject s : salles.values()) {
            liste.put(ligneSalle(s));
        }
        return ok(liste.length() + " salle(s).").put("banner", liste);
    }

    /** jury_lm, jury_pp, jury_cm, jury_ccp, the president (type "1") first. */
    private JSONObject listeJury() throws JSONException {
        JSONObject reponse = ok("Jurys.");
        for (String section : COMPETITIONS) {
            JSONArray liste = new JSONArray();
            for (int tour = 0; tour < 2; tour++) {
                for (JSONObject j : jury) {
                    boolean president = j.optBoolean("president");
                    if (section.equals(str(j, "section")) && president == (tour == 0)) {
                        liste.put(new JSONObject().put("id", str(j, "id")).put("nom", str(j, "nom"))
                                .put("description", str(j, "description")).put("type", president ? "1" : "0")
                                .put("image", str(j, "image")).put("image_couverture", str(j, "image_couverture"))
                                .put("image_cercle", str(j, "image_cercle")));
                    }
                }
            }
            reponse.put("jury_" + section, liste);
        }
        return reponse;
    }

    /** or, argent, bronze, paralelle, autre; each prize with its film or its actor ("0" when absent). */
    private JSONObject listePrix() throws JSONException {
        JSONObject reponse = ok("Palmarès.");
        for (String sorte : PRIX) {
            reponse.put(sorte, new JSONArray());
        }
        for (JSONObject p : prix) {
            String sorte = str(p, "type");
            if (!reponse.has(sorte)) {
                continue;
            }
            String idFilm = str(p, "id_film", "0");
            String idActeur = str(p, "id_acteur", "0");
            JSONObject f = films.get(idFilm);
            JSONObject a = acteurs.get(idActeur);
            JSONObject ligne = new JSONObject().put("id", str(p, "id")).put("type_prix", str(p, "type_prix"))
                    .put("id_film", idFilm).put("id_acteur", idActeur)
                    .put("info_film", f == null ? new JSONArray() : new JSONArray().put(ligneFilm(f)))
                    .put("info_acteur", a == null ? new JSONArray() : new JSONArray().put(ligneActeur(a)));
            // The person that a tap on the prize shows: the actor, or else the film's director.
            if (a != null) {
                ligne.put("nom", (str(a, "prenom") + " " + str(a, "nom")).trim()).put("description", str(a, "description"))
                        .put("image_couverture", str(a, "image_detail")).put("image_cercle", str(a, "image_cercle"));
            } else if (f != null) {
                JSONObject r = realisateurs.get(str(f, "realisateur"));
                String nom = str(f, "realisateur").isEmpty() ? str(f, "titre") : str(f, "realisateur");
                String description = str(r, "description").isEmpty()
                        ? "Réalisation : « " + str(f, "titre") + " » (" + str(f, "pays") + ")." : str(r, "description");
                ligne.put("nom", nom).put("description", description)
                        .put("image_couverture", str(r, "image_couverture", str(f, "image_couverture", str(f, "image"))))
                        .put("image_cercle", str(r, "image_cercle"));
            } else {
                ligne.put("nom", str(p, "type_prix")).put("description", "").put("image_couverture", "").put("image_cercle", "");
            }
            reponse.getJSONArray(sorte).put(ligne);
        }
        return reponse;
    }

    /** The news, newest first; liste_gallery is false without a gallery, else [{image}]. */
    private JSONObject listeActualites() throws JSONException {
        List<JSONObject> triees = new ArrayList<JSONObject>(actualites);
        Collections.sort(triees, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return str(b, "date").compareTo(str(a, "date"));
            }
        });
        JSONArray liste = new JSONArray();
        for (JSONObject n : triees) {
            JSONArray galerie = n.optJSONArray("galerie");
            Object images = Boolean.FALSE;
            if (galerie != null && galerie.length() > 0) {
                JSONArray a = new JSONArray();
                for (int i = 0; i < galerie.length(); i++) {
                    a.put(new JSONObject().put("image", galerie.getString(i)));
                }
                images = a;
            }
            liste.put(new JSONObject().put("id", str(n, "id")).put("titre", str(n, "titre")).put("image", str(n, "image"))
                    .put("description", str(n, "description")).put("date", str(n, "date"))
                    .put("youtube_key", str(n, "youtube_key")).put("liste_gallery", images));
        }
        return ok(liste.length() + " actualité(s).").put("actualite", liste);
    }

    private JSONObject listePartenaires() throws JSONException {
        JSONArray liste = new JSONArray();
        for (JSONObject p : partenaires) {
            liste.put(new JSONObject().put("id", str(p, "id")).put("nom", str(p, "nom")).put("image", str(p, "image")));
        }
        return ok(liste.length() + " partenaire(s).").put("stade", liste);
    }

    /** Registers the account, or finds it by id_compte; answers its id_user. */
    private synchronized JSONObject ajouterUtilisateur(Map<String, String> p) throws JSONException {
        String compte = p.containsKey("id_compte") ? p.get("id_compte").trim() : "";
        if (compte.isEmpty()) {
            return refus("Identifiant de compte manquant.");
        }
        String id = comptes.get(compte);
        boolean nouveau = id == null;
        if (nouveau) {
            id = String.valueOf(utilisateurs.size() + 1);
            comptes.put(compte, id);
            utilisateurs.put(id, new JSONObject().put("id_user", id).put("nom", valeur(p, "nom"))
                    .put("prenom", valeur(p, "prenom")).put("email", valeur(p, "email")).put("id_compte", compte));
        }
        JSONObject u = utilisateurs.get(id);
        return ok(nouveau ? "Utilisateur enregistré." : "Utilisateur déjà inscrit.")
                .put("info", new JSONArray().put(new JSONObject(u.toString())));
    }

    /** One vote per user, whatever the film. */
    private synchronized JSONObject ajouterVote(String idFilm, String idUser) throws JSONException {
        if (idUser == null || !utilisateurs.containsKey(idUser)) {
            return refus("Utilisateur inconnu : identifiez-vous avant de voter.");
        }
        JSONObject film = idFilm == null ? null : films.get(idFilm);
        if (film == null) {
            return refus("Film inconnu : « " + idFilm + " ».");
        }
        String deja = votes.get(idUser);
        if (deja != null) {
            JSONObject choisi = films.get(deja);
            return refus("Vous avez déjà voté" + (choisi == null ? "" : " pour « " + str(choisi, "titre") + " »")
                    + " : un seul vote est permis.");
        }
        votes.put(idUser, idFilm);
        String message = "Votre vote pour « " + str(film, "titre") + " » est enregistré.";
        return ok(message).put("message", message);
    }

    // ---------------------------------------------------------------- rows and helpers

    /** F: a film in a list (id and id_film both carry the id; the flags are "1" or "0"). */
    private static JSONObject ligneFilm(JSONObject f) throws JSONException {
        return new JSONObject().put("id", str(f, "id")).put("id_film", str(f, "id"))
                .put("titre", str(f, "titre")).put("realisateur", str(f, "realisateur")).put("image", str(f, "image"))
                .put("programme", drapeau(f, "programme")).put("programme_cp", drapeau(f, "programme_cp"));
    }

    private JSONArray lignesFilms(Set<String> ids) throws JSONException {
        JSONArray liste = new JSONArray();
        for (String id : ids) {
            JSONObject f = films.get(id);
            if (f != null) {
                liste.put(ligneFilm(f));
            }
        }
        return liste;
    }

    private static JSONObject ligneSalle(JSONObject s) throws JSONException {
        return new JSONObject().put("id", str(s, "id")).put("nom", str(s, "nom")).put("adresse", str(s, "adresse"));
    }

    private static JSONObject ligneActeur(JSONObject a) throws JSONException {
        return new JSONObject().put("id", str(a, "id")).put("nom", str(a, "nom")).put("prenom", str(a, "prenom"))
                .put("description", str(a, "description")).put("image_liste", str(a, "image_liste"))
                .put("image_detail", str(a, "image_detail")).put("image_cercle", str(a, "image_cercle"));
    }

    private List<JSONObject> filmsDuProgramme(String id) {
        List<JSONObject> liste = new ArrayList<JSONObject>();
        for (JSONObject f : films.values()) {
            if (id.equals(str(f, "id_prog"))) {
                liste.add(f);
            }
        }
        return liste;
    }

    /** 1 long métrage, 2 première œuvre, 3 court métrage, 4 Ciné-promesse, 0 out of competition; a short film takes its programme's. */
    private int categorie(JSONObject f) {
        JSONObject p = films.get(str(f, "id_prog"));
        String c = str(p != null ? p : f, "competition");
        for (int i = 0; i < COMPETITIONS.length; i++) {
            if (COMPETITIONS[i].equals(c)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static boolean estProgramme(JSONObject f) {
        return "1".equals(drapeau(f, "programme")) || "1".equals(drapeau(f, "programme_cp"));
    }

    private static String drapeau(JSONObject f, String nom) {
        return "1".equals(str(f, nom)) ? "1" : "0";
    }

    private static boolean contient(String texte, String mot) {
        return texte.toLowerCase(Locale.ROOT).contains(mot);
    }

    private static String valeur(Map<String, String> p, String nom) {
        return p.containsKey(nom) ? p.get(nom) : "";
    }

    private static String str(JSONObject o, String nom) {
        return str(o, nom, "");
    }

    /** The value as a string, the fallback when the object or the key is absent or the value empty. */
    private static String str(JSONObject o, String nom, String defaut) {
        if (o == null || !o.has(nom) || o.isNull(nom)) {
            return defaut;
        }
        String v = o.optString(nom, defaut);
        return v.isEmpty() ? defaut : v;
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", true).put("msg", msg);
    }

    private static JSONObject refus(String message) {
        try {
            return new JSONObject().put("status", false).put("msg", message).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, JSONObject> index(JSONArray tableau) throws JSONException {
        Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
        for (JSONObject o : liste(tableau)) {
            m.put(str(o, "id"), o);
        }
        return m;
    }

    private static List<JSONObject> liste(JSONArray tableau) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; tableau != null && i < tableau.length(); i++) {
            l.add(tableau.getJSONObject(i));
        }
        return l;
    }
}
