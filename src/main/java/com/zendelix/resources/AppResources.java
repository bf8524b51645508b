/*
 * Holds a flat table of named int constants, such as 2131755008 for A, inside the nested
 * StringResources class. Nothing here reads, writes or computes them, so the names serve only as
 * stable handles that other code passes around instead of the raw numbers. Every field is public
 * static final with an int literal, so each is a compile-time constant that Java copies into any
 * class using it. A changed value therefore stays invisible to those callers until they are
 * recompiled. Values mostly climb by one in declaration order, with gaps and one entry placed out
 * of that order.
 */
package com.zendelix.resources;

/**
 * The outer class only nests StringResources and has no fields or methods of its own. Being final,
 * it cannot be subclassed. It declares no constructor, so Java supplies a public no-argument one,
 * and an instance would carry no state. Callers reach the numbers through the type, as in
 * AppResources.StringResources.Abbrechen.
 */
public final class AppResources {

    /**
     * Static nested, so it needs no AppResources instance. Names are listed in ASCII order: names
     * starting with uppercase first, then names starting with an underscore, then lowercase ones,
     * because 'Z' is 90, '_' is 95 and 'a' is 97. Values mostly rise in that same order. A new
     * entry placed by that rule keeps the table searchable by eye, but nothing in the code
     * enforces it.
     */
    public static final class StringResources {
        /**
         * Lowest value in the table. The highest, zwei_Wochen, is 2131756360, so all values lie
         * within a span of 1352. Every value still fits in an int with room to spare, since
         * Integer.MAX_VALUE is 2147483647.
         */
        public static final int A = 2131755008;
        /**
         * One above A, as neighbouring names usually are. Code must still never derive one
         * constant by adding an offset to another, because the sequence has holes, for example
         * from Jogging at 2131755450 straight to Kanada at 2131755453.
         */
        public static final int AGB = 2131755009;

        /**
         * Names that share the AGB prefix sit together and take 2131755009 to 2131755011 in a row.
         * Moving one of them elsewhere without changing its number would break the rising order
         * the rest of the table keeps.
         */
        public static final int AGB_gelesen_und_akzeptiert = 2131755010;

        public static final int AGB_lesen = 2131755011;

        /**
         * The all-caps AV prefix sorts before A_nach_B because 'V' is 86 and '_' is 95. That is
         * why this field has 2131755012 and A_nach_B has 2131755013.
         */
        public static final int AV_Klassifizierung = 2131755012;

        /**
         * The underscore after the first letter puts this name after every A followed by an
         * uppercase letter, but before Abbrechen at 2131755014. Lowercase 'b' is 98, which is
         * above '_'.
         */
        public static final int A_nach_B = 2131755013;

        public static final int Abbrechen = 2131755014;

        public static final int Abmelden = 2131755015;

        public static final int Abspielen = 2131755016;

        public static final int Abstand_zum_QR_Code = 2131755017;

        public static final int Abstieg = 2131755018;

        public static final int Account_nicht_aktiviert = 2131755019;

        public static final int Achtung = 2131755020;

        public static final int Adresse = 2131755021;

        /**
         * The trailing underscore is part of the identifier. A similar name without it would be a
         * separate field needing its own value, so callers must match the name exactly,
         * underscores included.
         */
        public static final int Aenderungen_speichern_ = 2131755022;

        public static final int Aktivitaet = 2131755023;

        public static final int Aktivitaet_waehlen = 2131755024;

        public static final int Aktivitaeten = 2131755025;

        public static final int Aktivitaeten_waehlen = 2131755026;

        /**
         * An ordinary constant initialised with a literal. Code in other classes reads no field at
         * run time; the number 2131755027 is copied into that code when it is compiled.
         */
        public static final int Aktualisiert_am = 2131755027;

        public static final int Aktuelle_Bedingung = 2131755028;

        public static final int Aktuelle_Bedingung_anlegen = 2131755029;

        public static final int Aktuelle_Bedingung_loeschen = 2131755030;

        public static final int Aktuelle_Bedingungen = 2131755031;

        public static final int Aktuelle_Gefahren = 2131755032;

        public static final int Aktuelle_Position = 2131755033;

        public static final int Aktuelle_Position_verwenden = 2131755034;

        /**
         * Names can end in an uppercase run followed by an underscore, as here. Java treats the
         * whole sequence as one identifier, and case matters in every position.
         */
        public static final int Aktueller_Standort_UTM_ = 2131755035;

        public static final int Aktueller_Wegpunkt = 2131755036;

        public static final int Akzeptieren = 2131755037;

        public static final int Albanien = 2131755038;

        public static final int Alle = 2131755039;

        public static final int Alle_Lifte_im_Ueberblick = 2131755040;

        public static final int Alle_Pisten_im_Ueberblick = 2131755041;

        public static final int Alle_Regionen = 2131755042;

        public static final int Alle_Termine = 2131755043;

        public static final int Alle_Veranstaltungen = 2131755044;

        public static final int Alle_auswaehlen = 2131755045;

        /**
         * Identifiers have no practical length limit in Java, so a whole phrase with underscores
         * is a legal name. Only the int value, 2131755046, ends up in the code that uses it.
         */
        public static final int Alle_notwendigen_Punkte_wurden_erreicht_ = 2131755046;

        /**
         * Alles_in at 2131755047 comes after Alle_auswaehlen at 2131755045 and Alle_notwendigen at
         * 2131755046. The character after "Alle" decides the order: '_' is 95 and 's' is 115.
         */
        public static final int Alles_in = 2131755047;

        public static final int Allgemein = 2131755048;

        /**
         * Alphabet at 2131755049 follows Allgemein at 2131755048 because the third letters compare
         * 'l' (108) against 'p' (112). The value order mirrors that character order.
         */
        public static final int Alphabet = 2131755049;

        public static final int Als_Standort_verwenden = 2131755050;

        public static final int Als_Startpunkt_in_den_Tourenplaner = 2131755051;

        public static final int Als_Titelbild_verwenden = 2131755052;

        public static final int Als_Vorlage_bei_der_Track_Aufzeichnung_verwenden = 2131755053;

        public static final int Als_Wegpunkt_verwenden = 2131755054;

        public static final int Als_Zielpunkt_in_den_Tourenplaner = 2131755055;

        /**
         * Because these are constant variables, reading one does not trigger class initialisation
         * of StringResources under Java's rules. A static block added here would therefore not run
         * just because a constant was used.
         */
        public static final int Altes_Passwort = 2131755056;

        public static final int Am_Berg = 2131755057;

        public static final int Am_Gewinnspiel_teilnehmen_ = 2131755058;

        public static final int Am_Wochenende = 2131755059;

        public static final int Anbieter = 2131755060;

        public static final int Anderes_Quiz_aktiv = 2131755061;

        public static final int Anderes_Verzeichnis = 2131755062;

        public static final int Anfahrt = 2131755063;

        public static final int Anfahrt_Zustiege = 2131755064;

        public static final int Anfahrt_planen = 2131755065;

        /**
         * Runs of underscores, here three at the end, keep names distinct. Anfahrt_planen at
         * 2131755065 and Anfahrt_planen_mit___ at 2131755066 are two unrelated fields.
         */
        public static final int Anfahrt_planen_mit___ = 2131755066;

        public static final int Anfahrt_zum_Startpunkt = 2131755067;

        public static final int Anfragetoken_nicht_erhalten = 2131755068;

        public static final int Angebot = 2131755069;

        public static final int Angebot_weiterempfehlen = 2131755070;

        public static final int Angebote = 2131755071;

        public static final int Anleitung = 2131755072;

        public static final int Anmelden = 2131755073;

        public static final int Anmelden_mit_Facebook = 2131755074;

        /**
         * Four trailing underscores make this a different identifier from any shorter variant. A
         * caller that drops one underscore fails to compile rather than silently picking another
         * value.
         */
        public static final int Anmeldung____ = 2131755075;

        public static final int Anmeldung_und_Vorverkauf = 2131755076;

        public static final int Anpassen = 2131755077;

        public static final int Anrede = 2131755078;

        public static final int Anreise = 2131755079;

        public static final int Anrufen = 2131755080;

        public static final int Anzahl_Betten = 2131755081;

        public static final int Anzahl_Betten_in_Zweibettzimmern = 2131755082;

        public static final int Anzahl_Expressschlingen = 2131755083;

        public static final int App = 2131755084;

        public static final int App_bewerten = 2131755085;

        public static final int Apres_ski = 2131755086;

        public static final int Art = 2131755087;

        /**
         * This identifier holds a non-ASCII letter. Java allows Unicode letters in names, but the
         * source must be compiled with the encoding it was saved in, for example javac -encoding
         * UTF-8. Otherwise the name is read differently and references to it stop resolving.
         */
        public static final int Auf_Facebook_veröffentlichen = 2131755088;

        /**
         * Very long names like this one are still single constants. A caller refers to the full
         * name, and only 2131755089 is compiled into that caller.
         */
        public static final int Auf_Ihrem_Geraet_ist_leider_keine_geeignete_Anwendung_zum_Oeffnen_der_Datei_installiert_ = 2131755089;

        public static final int Aufgezeichnete_Tour = 2131755090;

        public static final int Aufgezeichnete_Touren = 2131755091;

        public static final int Aufstieg = 2131755092;

        public static final int Aufzeichnen = 2131755093;

        public static final int Aufzeichnung_abschliessen = 2131755094;

        public static final int Aufzeichnung_laeuft = 2131755095;

        public static final int Aufzeichnung_pausiert = 2131755096;

        public static final int Aus_Bibliothek_waehlen = 2131755097;

        /**
         * Constants like this can serve as case labels in a switch because their values are known
         * at compile time. Two labels with the same number in one switch would be a compile error,
         * so values must not repeat.
         */
        public static final int Ausblenden = 2131755098;

        public static final int Ausflugsziele = 2131755099;

        public static final int Ausfuehrliche_Beschreibung = 2131755100;

        public static final int Ausgewaehltes_Verzeichnis_ = 2131755101;

        public static final int Ausruestung = 2131755102;

        public static final int Ausstattung = 2131755103;

        public static final int Auswaehlen = 2131755104;

        public static final int Auswahl_aufheben = 2131755105;

        /**
         * Several underscore runs in the middle and at the end are all significant. This field at
         * 2131755106 sorts between Auswahl_aufheben at 2131755105 and Autor at 2131755107, because
         * 'z' is above 'w' and below 't' only in the later character compared.
         */
        public static final int Auszeichnungen____Barrierefreiheit_ = 2131755106;

        public static final int Autor = 2131755107;

        public static final int Autor_unbekannt = 2131755108;

        public static final int Autor_verzichet_auf_Namensnennung = 2131755109;

        public static final int Autorenbewertung = 2131755110;

        /**
         * B is 2131755111, 103 above A at 2131755008. The count of B is fixed by how many names
         * sort between the two, so inserting an A-name with the next free number would clash with
         * B unless B and later entries shift.
         */
        public static final int B = 2131755111;

        public static final int Baujahr = 2131755112;

        public static final int Bearbeiten = 2131755113;

        public static final int Bearbeitung_beenden = 2131755114;

        public static final int Bedingungen = 2131755115;

        public static final int Beenden = 2131755116;

        /**
         * The next three constants share a leading phrase and run 2131755117 to 2131755119. They
         * are ordered by the first differing character: "Laden" before "Senden", and "der_Daten"
         * before "der_aktuellen".
         */
        public static final int Beim_Laden_der_Daten_trat_ein_Fehler_auf_ = 2131755117;

        public static final int Beim_Senden_der_Daten_trat_ein_Fehler_auf_ = 2131755118;

        public static final int Beim_Senden_der_aktuellen_Bedingung_trat_ein_Fehler_auf_ = 2131755119;

        public static final int Belgien = 2131755120;

        public static final int Berechtigung_erforderlich = 2131755121;

        public static final int Berg = 2131755122;

        public static final int Beschneiung = 2131755123;

        public static final int Beschreibung = 2131755124;

        public static final int Beschreibung_Kategorie_I = 2131755125;

        public static final int Beschreibung_Kategorie_II = 2131755126;

        public static final int Beschreibung_Kategorie_III = 2131755127;

        public static final int Beschreibung_Startpunkt = 2131755128;

        public static final int Beschreibung_Zielpunkt = 2131755129;

        public static final int Besondere_Qualifikationen = 2131755130;

        public static final int Beste_Jahreszeit = 2131755131;

        public static final int Betriebssystem = 2131755132;

        public static final int Betten = 2131755133;

        /**
         * Names are not translated or resolved here. This class stores only the int 2131755134
         * under the name, and whatever text lies behind it is outside this code.
         */
        public static final int Beurteilung_der_Lawinengefahr = 2131755134;

        public static final int Bevorzugte_Wege = 2131755135;

        public static final int Bewerte_die_App_im_Playstore = 2131755136;

        public static final int Bewerten = 2131755137;

        public static final int Bewerten_Kommentieren_Foto = 2131755138;

        public static final int Bild_Titel = 2131755139;

        public static final int Bild_bearbeiten = 2131755140;

        public static final int Bild_loeschen = 2131755141;

        public static final int Bilder = 2131755142;

        public static final int Bilder_werden_heruntergeladen___ = 2131755143;

        public static final int Bis = 2131755144;

        public static final int Bisher_gesammelt = 2131755145;

        public static final int Bitte_GPS_aktivieren__um_die_Navigation_starten_zu_koennen = 2131755146;

        public static final int Bitte_eine_Kurzbeschreibung_eingeben_ = 2131755147;

        public static final int Bitte_einen_Titel_vergeben_ = 2131755148;

        public static final int Bitte_folgende_Hinweise_beachten_ = 2131755149;

        public static final int Bitte_gib_die_noch_fehlenden_Daten_an_ = 2131755150;

        /**
         * Another non-ASCII identifier, inside a long name, with the same encoding rule as above.
         * Its value 2131755151 sits before Bitte_gib_eine_Emailadresse_an at 2131755152 because
         * uppercase 'M' (77) sorts before lowercase 'm' (109).
         */
        public static final int Bitte_gib_eine_EMailadresse_und_ein_Passwort_für_dein_zendelix_com_Konto_an_ = 2131755151;

        /**
         * Differs from the previous name partly by the case of one letter. Java is case-sensitive,
         * so these are separate fields with separate values, and a caller must copy the exact
         * capitalisation.
         */
        public static final int Bitte_gib_eine_Emailadresse_an = 2131755152;

        public static final int Bitte_gib_eine_Emailadresse_und_ein_Passwort_an = 2131755153;

        public static final int Bitte_gib_einen_Titel_fuer_die_aktuelle_Bedingung_an_ = 2131755154;

        public static final int Bitte_gib_einen_Vor_und_Nachnamen_an_ = 2131755155;

        public static final int Bitte_gib_mindestens_eine_Bewertung_einen_Kommentar_oder_ein_Foto_ein_ = 2131755156;

        public static final int Bitte_gib_weitere_Informationen_fuer_die_aktuelle_Bedingung_an_ = 2131755157;

        public static final int Bitte_nochmal_versuchen_ = 2131755158;

        public static final int Blickrichtung__ = 2131755159;

        public static final int Bosnien_und_Herzegowina = 2131755160;

        public static final int Breitengrad = 2131755161;

        public static final int Buchen = 2131755162;

        public static final int Bundesland_waehlen = 2131755163;

        public static final int Chile = 2131755164;

        public static final int Clear_Storage_Hint = 2131755165;

        public static final int Community = 2131755166;

        public static final int Daenemark = 2131755167;

        public static final int Danke_fuer_die_Teilnahme = 2131755168;

        public static final int Das_Bild_konnte_nicht_uebernommen_werden_ = 2131755169;

        public static final int Das_Foto_wurde_entfernt_ = 2131755170;

        public static final int Das_Modul_Aktuelle_Bedingungen__ = 2131755171;

        public static final int Das_Passwort_ist_falsch = 2131755172;

        public static final int Das_Passwort_konnte_nicht_zurueckgesetzt_werden = 2131755173;

        /**
         * Digits may appear inside an identifier but not as its first character. Here the 8 is
         * simply part of the name, and the value is 2131755174.
         */
        public static final int Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_ = 2131755174;

        public static final int Das_Quiz_ist_beendet_ = 2131755175;

        public static final int Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_ = 2131755176;

        public static final int Das_Teilnahmeformular_jetzt_abschicken_ = 2131755177;

        /**
         * A single name spans the whole sentence. The value 2131755178 is directly followed in
         * number by Das_manuelle_Erstellen at 2131755179, two declarations further down.
         */
        public static final int Das_Tracking_konnte_nicht_gestartet_werden_Bitte_uberpruefen_Sie_die_Verfuegbarkeit_Ihres_externen_Telefonspeichers = 2131755178;

        /**
         * Placed among the "Das_" names in the source, but its value 2131756114 belongs to the
         * lowercase region. It lies between common_signin_button_text_long at 2131756110 and
         * degree_celsius_other at 2131756115, which matches ASCII order: "common" < "data" <
         * "degree". Searching the source by value order will not find it here.
         */
        public static final int data_privacy = 2131756114;

        /**
         * Resumes the run of values right after Das_Tracking at 2131755178. The entry declared in
         * between uses a far larger number, so the sequence is unbroken by value even though a
         * declaration interrupts it.
         */
        public static final int Das_manuelle_Erstellen_eines_Kontos_wird_aktuell_nicht_unterstuetzt_ = 2131755179;

        public static final int Das_neue_Passwort_konnte_nicht_uebernommen_werden_ = 2131755180;

        public static final int Das_neue_Passwort_wurde_erfolgreich_gesetzt_ = 2131755181;

        public static final int Datei_ = 2131755182;

        public static final int Datei_heruntergeladen = 2131755183;

        public static final int Datei_jetzt_herunterladen_ = 2131755184;

        public static final int Datei_wird_heruntergeladen___ = 2131755185;

        public static final int Datenstruktur_wird_optimiert_ = 2131755186;

        public static final int Datum = 2131755187;

        public static final int Dauer = 2131755188;

        /**
         * Dauer at 2131755188 and Dauer__ at 2131755189 are different fields despite looking
         * alike. Code choosing between them must name the intended one exactly.
         */
        public static final int Dauer__ = 2131755189;

        public static final int Delete_Object_Description = 2131755190;

        /**
         * Differs from Delete_Object_Description only by the 's' in "Objects". The values are
         * 2131755190 and 2131755191, ordered because '_' (95) sorts before 's' (115).
         */
        public static final int Delete_Objects_Description = 2131755191;

        public static final int Der_Audiokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_ = 2131755192;

        public static final int Der_Download_der_Tour_ist_noch_nicht_abgeschlossen__Es_wird_empfohlen_zu_warten_ = 2131755193;

        public static final int Der_Download_von_Karten_ist_deaktiviert_ = 2131755194;

        public static final int Der_Geocoding_Service_lieferte_kein_Ergebnis_ = 2131755195;

        public static final int Der_Text_wurde_in_die_Zwischenablage_kopiert_ = 2131755196;

        public static final int Der_Videokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_ = 2131755197;

        public static final int Der_Vorgang_konnte_nicht_durchgefuehrt_werden_ = 2131755198;

        public static final int Der_aktuelle_Standort_wird_eingeblendet_ = 2131755199;

        public static final int Details = 2131755200;

        public static final int Details_anzeigen = 2131755201;

        public static final int Deutschland = 2131755202;

        public static final int Die_Aktivierung_konnte_nicht_durchgefuehrt_werden = 2131755203;

        /**
         * An ordinary constant in the "Die_" run. Its number 2131755204 is copied into callers
         * when they are compiled, so renumbering it here requires recompiling every user.
         */
        public static final int Die_Aufzeichnung_wird_im_Hintergrund_fortgesetzt_ = 2131755204;

        public static final int Die_Ausrichtung_der_Tour_ist_in_schwarz_dargestellt_ = 2131755205;

        public static final int Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_ = 2131755206;

        public static final int Die_Daten_wurden_erfolgreich_geladen_ = 2131755207;

        public static final int Die_Daten_wurden_erfolgreich_gesendet_ = 2131755208;

        public static final int Die_Einstellung_konnte_nicht_aktualisiert_werden_ = 2131755209;

        public static final int Die_Email_wurde_versendet_ = 2131755210;

        public static final int Die_Email_zur_Aktivierung_wurde_versendet_ = 2131755211;

        public static final int Die_Emailadresse_ist_falsch = 2131755212;

        public static final int Die_GPS_Koordinate_enthaelt_keine_Hoehe = 2131755213;

        public static final int Die_GPX_Datei_konnte_nicht_gelesen_werden = 2131755214;

        public static final int Die_Loesung_bis_hierher = 2131755215;

        public static final int Die_Routinganfrage_lieferte_kein_Ergebnis_ = 2131755216;

        public static final int Die_Suche_war_leider_erfolglos = 2131755217;

        public static final int Die_Tour = 2131755218;

        public static final int Die_Tour_konnte_nicht_geloescht_werden_ = 2131755219;

        public static final int Die_Tour_wurde_erfolgreich_geloescht_ = 2131755220;

        public static final int Die_Trackaufzeichnung_nutzt_den_GPS_Empfaenger_ = 2131755221;

        /**
         * Like every field here, it is public, so any package can read it. Because it is final, no
         * code can assign it, and the value stays 2131755222 for the life of the program.
         */
        public static final int Die_Verbindung_mit_der_Notrufzentrale_wird_hergestellt_ = 2131755222;

        public static final int Die_aktuelle_Aufzeichnung_wird_beendet__Wirklich_fortfahren_ = 2131755223;

        public static final int Die_aktuelle_Bedingung_konnte_nicht_geloescht_werden_ = 2131755224;

        public static final int Die_aktuelle_Bedingung_wurde_erfolgreich_geloescht_ = 2131755225;

        public static final int Die_aktuelle_Bedingung_wurde_erfolgreich_gesendet_ = 2131755226;

        public static final int Die_aktuelle_Navigation_wird_beendet__Wirklich_fortfahren_ = 2131755227;

        public static final int Die_beiden_Passwoerter_stimmen_nicht_ueberein_ = 2131755228;

        public static final int Die_kostenlose_Zendelix_App = 2131755229;

        public static final int Die_naechste_Station_ist_in_der_Karte_markiert_ = 2131755230;

        public static final int Die_naechste_Station_wurde_freigeschaltet_ = 2131755231;

        public static final int Die_schoensten_Touren_der_Region = 2131755232;

        public static final int Die_verbesserte_Offline_Funktionalitaet_kann_nun_genutzt_werden_ = 2131755233;

        public static final int Die_vollstaendige_Loesung_lautet = 2131755234;

        public static final int Dienstleistungen = 2131755235;

        /**
         * Another identifier with a non-ASCII letter. It follows Dienstleistungen at 2131755235
         * with 2131755236 because "Diese" sorts after "Dien" ('s' is above 'n').
         */
        public static final int Diese_Adresse_wurde_bereits_hinzugefügt_ = 2131755236;

        public static final int Diese_Anleitung_nicht_mehr_anzeigen = 2131755237;

        public static final int Diese_EMail_ist_bereits_in_der_zendelix_Community_registriert_ = 2131755238;

        public static final int Diese_Liste_ist_leer = 2131755239;

        public static final int Diese_Tour = 2131755240;

        public static final int Diese_Veranstaltung_liegt_in_der_Vergangenheit = 2131755241;

        public static final int Diesen_Hinweis_nicht_mehr_zeigen = 2131755242;

        public static final int Dieser_Ordner_existiert_bereits_ = 2131755243;

        public static final int Dieser_Titel_ist_bereits_vergeben = 2131755244;

        /**
         * Marks the end of the "Dies" group at 2131755245. Download_abgebrochen_ continues at
         * 2131755246 because 'o' (111) follows 'i' (105).
         */
        public static final int Dieses_Geraet_unterstuetzt_keine_Sprachausgabe = 2131755245;

        public static final int Download_abgebrochen_ = 2131755246;

        public static final int Download_der_Inhalte = 2131755247;

        public static final int Download_erfolgreich_ = 2131755248;

        public static final int Download_fehlgeschlagen_ = 2131755249;

        public static final int Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung = 2131755250;

        /**
         * The several Download_fehlgeschlagen variants run from 2131755249 to 2131755252. The bare
         * one comes first, since a name that is a prefix of another sorts before it.
         */
        public static final int Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_ = 2131755251;

        public static final int Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_ = 2131755252;

        public static final int Download_fortsetzen = 2131755253;

        public static final int Download_pausieren = 2131755254;

        public static final int Download_pausiert_ = 2131755255;

        public static final int Download_unterbrochen___Jetzt_fortsetzen___ = 2131755256;

        public static final int Durchschnittsgeschwindigkeit = 2131755257;

        /**
         * E_mail_schreiben at 2131755258 sorts after Durchschnittsgeschwindigkeit at 2131755257
         * and before Eigenschaften at 2131755260. At the second character, '_' (95) is lower than
         * 'i' (105).
         */
        public static final int E_mail_schreiben = 2131755258;

        /**
         * Shares its start with the field above and adds a triple underscore. The values
         * 2131755258 and 2131755259 keep the shorter name first.
         */
        public static final int E_mail_schreiben_mit___ = 2131755259;

        public static final int Eigenschaften = 2131755260;

        public static final int Eingabe__Ort_Adresse = 2131755261;

        public static final int Eingabe_abbrechen = 2131755262;

        public static final int Einkaeufe = 2131755263;

        public static final int Einkehrmoeglichkeit = 2131755264;

        public static final int Einloggen = 2131755265;

        public static final int Einstellungen = 2131755266;

        /**
         * A non-ASCII name between Einstellungen at 2131755266 and Einstellungen_oeffnen at
         * 2131755268. The order is settled at "_e" versus "_o".
         */
        public static final int Einstellungen_erfolgreich_geändert = 2131755267;

        public static final int Einstellungen_oeffnen = 2131755268;

        public static final int Eintraege = 2131755269;

        public static final int Eintrag = 2131755270;

        public static final int Einzelne_Tracks_werden_systemisch_bedingt_per_Luftlinie_miteinander_verbunden_ = 2131755271;

        public static final int Email = 2131755272;

        public static final int Email_erneut_senden = 2131755273;

        public static final int Empfohlen = 2131755274;

        public static final int Entfernen = 2131755275;

        public static final int Entfernung = 2131755276;

        /**
         * Entfernung at 2131755276 and Entfernung__ at 2131755277 are distinct fields, as with
         * Dauer and Dauer__. A value that only one of them holds is not shared with the other.
         */
        public static final int Entfernung__ = 2131755277;

        public static final int Entfernung_von_hier = 2131755278;

        public static final int Erbauer_Unterhalt_durch = 2131755279;

        public static final int Erfolgreich_eingeloggt = 2131755280;

        public static final int Erfolgreich_registriert = 2131755281;

        public static final int Erlebnis = 2131755282;

        public static final int Erneut_herunterladen = 2131755283;

        public static final int Erstbegehung = 2131755284;

        public static final int Erste_Fahrt = 2131755285;

        public static final int Erstellen = 2131755286;

        /**
         * The two Es_gab names run 2131755287 and 2131755288. The shorter one comes first because
         * it is a prefix of the longer.
         */
        public static final int Es_gab_ein_technisches_Problem = 2131755287;

        public static final int Es_gab_ein_technisches_Problem_bei_der_Anmeldung = 2131755288;

        public static final int Es_gibt_noch_keine_Kommentare_ = 2131755289;

        public static final int Es_gibt_noch_keine_Touren_ = 2131755290;

        public static final int Es_gibt_noch_keine_aktuellen_Bedingungen_ = 2131755291;

        public static final int Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ = 2131755292;

        public static final int Es_ist_keine_geeignete_Anwendung_installiert_ = 2131755293;

        public static final int Es_ist_moeglich_waehrend_des_Telefonats_ = 2131755294;

        public static final int Es_konnte_leider_keine_Verbindung_zu_der_Webseite_hergestellt_werden_ = 2131755295;

        public static final int Es_laeuft_bereits_ein_Download_bitte__ = 2131755296;

        public static final int Es_werden_Kartendaten_aus_dem_Web_nachgeladen_ = 2131755297;

        public static final int Es_wurde_kein_Ort_fuer_die_aktuelle_Bedingung_festgelegt_ = 2131755298;

        public static final int Essen_und_Trinken = 2131755299;

        public static final int Etappe = 2131755300;

        public static final int Etappen = 2131755301;

        public static final int Etappentour = 2131755302;

        /**
         * A short name in the middle of the E block. Exposition_Beschreibung follows at 2131755304
         * because the bare name is a prefix of it.
         */
        public static final int Exposition = 2131755303;

        public static final int Exposition_Beschreibung = 2131755304;

        public static final int Externen_Link_oeffnen = 2131755305;

        public static final int Externer_Speicher = 2131755306;

        public static final int Facebook = 2131755307;

        public static final int Fahrtdauer = 2131755308;

        public static final int Faltkarte = 2131755309;

        public static final int Familie___Kinder = 2131755310;

        public static final int Familien = 2131755311;

        public static final int Favoriten = 2131755312;

        public static final int Feedback = 2131755313;

        /**
         * The trailing underscore sets this field apart from Feedback at 2131755313. This one is
         * 2131755314.
         */
        public static final int Feedback_fuer_ = 2131755314;

        public static final int Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_ = 2131755315;

        public static final int Fehler_beim_Importieren = 2131755316;

        public static final int Fernradwege = 2131755317;

        public static final int Fernwanderwege = 2131755318;

        public static final int Fertig = 2131755319;

        public static final int Filter_anwenden = 2131755320;

        public static final int Filtern = 2131755321;

        public static final int Finden = 2131755322;

        public static final int Finnland = 2131755323;

        public static final int Flache_Wege = 2131755324;

        public static final int Flutlicht = 2131755325;

        public static final int Folgende_Optionen_stehen_zur_Verfuegung_um_einen_Standort_zu_setzen_ = 2131755326;

        public static final int Folgende_Optionen_stehen_zur_Verfuegung_um_einen_Wegpunkt_zu_setzen_ = 2131755327;

        public static final int Fortfahren = 2131755328;

        public static final int Fortsetzen = 2131755329;

        public static final int Foto_aufnehmen = 2131755330;

        /**
         * Foto_aufnehmen at 2131755330 precedes Foto_hinzufuegen at 2131755331, and Fotos at
         * 2131755332 follows both. '_' (95) sorts below 's' (115), so "Foto_" names come before
         * "Fotos".
         */
        public static final int Foto_hinzufuegen = 2131755331;

        public static final int Fotos = 2131755332;

        public static final int Fotos_hinzufuegen = 2131755333;

        public static final int Fotos_uebernehmen = 2131755334;

        public static final int Frankreich = 2131755335;

        public static final int Freeride = 2131755336;

        public static final int Freizeit = 2131755337;

        public static final int Fuer_den_kostenlosen_Download_gelten_die_AGBs_ = 2131755338;

        public static final int Fuer_die_Adresse_konnten_keine_Wetterdaten_gefunden_werden = 2131755339;

        public static final int Fuer_die_Sprachausgabe_werden_zusaetzliche_Sprachdaten_ = 2131755340;

        public static final int Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor = 2131755341;

        public static final int Funktion_nur_fuer_Mitglieder = 2131755342;

        /**
         * The all-caps GPS is a prefix of the next three names, so it gets the lowest of them,
         * 2131755343. GPS_nicht_verfuegbar at 2131755346 then follows because 'n' is above 'i'.
         */
        public static final int GPS = 2131755343;

        public static final int GPS_ist_deaktiviert_ = 2131755344;

        public static final int GPS_ist_deaktiviert__Bitte_aktivieren_Sie_GPS_fuer_eine_exakte_Positionsbestimmung_ = 2131755345;

        public static final int GPS_nicht_verfuegbar = 2131755346;

        public static final int GPX_Track_fuer_die_Tour = 2131755347;

        public static final int GPX_Track_und_Statistiken_fuer_die_Tour = 2131755348;

        public static final int GPX_herunterladen = 2131755349;

        public static final int Gaestekindergarten = 2131755350;

        public static final int Galerie = 2131755351;

        public static final int Ganzseitiger_Kartenausschnitt = 2131755352;

        public static final int Ganzseitiger_Kartenausschnitt_mit_Tourenverlauf = 2131755353;

        public static final int Ganztaegig = 2131755354;

        public static final int Geburtstag = 2131755355;

        /**
         * Three trailing underscores are part of this name and carry no other meaning in the code.
         * The value is 2131755356.
         */
        public static final int Gefaellt_dir___ = 2131755356;

        public static final int Gefahrenhinweis = 2131755357;

        public static final int Gefahrenpotential = 2131755358;

        public static final int Gefahrenpotential_Beschreibung_Teil1 = 2131755359;

        public static final int Gefahrenpotential_Beschreibung_Teil2 = 2131755360;

        public static final int Gefahrenstellen_befinden_sich_vorwiegend_in_den_schwarz_markierten_Hangrichtungen = 2131755361;

        public static final int Gefahrenstufen_und__stellen = 2131755362;

        public static final int Geografisch = 2131755363;

        public static final int Geplante_Touren = 2131755364;

        public static final int Geraet = 2131755365;

        public static final int Gesamtdauer = 2131755366;

        public static final int Gesamte_Tour_mit_Karte = 2131755367;

        public static final int Gesamtgeschwindigkeit = 2131755368;

        public static final int Geschafft_ = 2131755369;

        public static final int Geschlecht = 2131755370;

        public static final int Geschlossen = 2131755371;

        public static final int Geschwindigkeit = 2131755372;

        public static final int Geschwindigkeit_in_Bewegung = 2131755373;

        public static final int Geschwindigkeit_max_ = 2131755374;

        public static final int Gestern = 2131755375;

        public static final int Gewinnspiel = 2131755376;

        public static final int Gipfelfinder = 2131755377;

        /**
         * Google at 2131755378 is a prefix of Google_Gelaende, Google_Maps and so on, which take
         * the next values in the order G, M, P, S of their next part.
         */
        public static final int Google = 2131755378;

        public static final int Google_Gelaende = 2131755379;

        public static final int Google_Maps = 2131755380;

        public static final int Google_Play_Dienste_installieren = 2131755381;

        public static final int Google_Satellit = 2131755382;

        public static final int Griechenland = 2131755383;

        public static final int Groesse = 2131755384;

        public static final int Grossbritannien = 2131755385;

        public static final int Grundkarte = 2131755386;

        public static final int Grundkarte_und_zusaetzliche_Ebenen = 2131755387;

        public static final int Habe_ich_schon_gemacht = 2131755388;

        public static final int Hangneigung = 2131755389;

        /**
         * A digit run inside a name surrounded by underscores, still one identifier. The value
         * 2131755390 follows plain Hangneigung at 2131755389.
         */
        public static final int Hangneigung___30_ = 2131755390;

        public static final int Hangneigungsmesser = 2131755391;

        public static final int Hangneigungsmesser_Keine_aufrechte_Position = 2131755392;

        public static final int Hast_Du_einen_Facebook_Account_ = 2131755393;

        public static final int Heimatregion = 2131755394;

        public static final int Heruntergeladene_Daten_werden_ueberprueft = 2131755395;

        public static final int Herunterladen = 2131755396;

        public static final int Herzlich_Willkommen_auf_zendelix_com = 2131755397;

        /**
         * Like all fields here, the constant has no behaviour of its own. A caller that compares a
         * received int against it compares against 2131755398.
         */
        public static final int Heute = 2131755398;

        public static final int Hierher_navigieren = 2131755399;

        public static final int Hintergrundbild = 2131755400;

        public static final int Hintergrundbild_aendern = 2131755401;

        public static final int Hinweis = 2131755402;

        public static final int Hinweis__Die_aktuelle_Lawinenlage_steht_offline_nicht_zur_Verfuegung = 2131755403;

        public static final int Hinweise = 2131755404;

        public static final int Hinzufuegen = 2131755405;

        public static final int Historische_Gebaeude = 2131755406;

        public static final int Historische_Karte = 2131755407;

        public static final int Hoechster_Punkt = 2131755408;

        public static final int Hoehe = 2131755409;

        /**
         * Hoehe_ueber_NN__ at 2131755410 and _Hoehe_ue_NN at 2131755984 look alike but are far
         * apart. The leading underscore moves the second into the underscore-first region after
         * all uppercase names.
         */
        public static final int Hoehe_ueber_NN__ = 2131755410;

        public static final int Hoehenlage = 2131755411;

        public static final int Hoehenmesser = 2131755412;

        public static final int Hoehenmesser_Neu_bestimmen = 2131755413;

        public static final int Hoehenmeter = 2131755414;

        public static final int Hoehenprofil = 2131755415;

        public static final int Huette = 2131755416;

        public static final int Huette_weiterempfehlen = 2131755417;

        public static final int Huetten = 2131755418;

        /**
         * Non-obvious ordering rule: uppercase "Ich" at 2131755419 sorts after "Huetten" at
         * 2131755418 because 'I' (73) is above 'H' (72), regardless of the lowercase letters that
         * follow.
         */
        public static final int Ich_akzeptiere_die_Datenschutzbestimmungen_ = 2131755419;

        public static final int Ich_akzeptiere_die_Teilnahmebedingungen = 2131755420;

        public static final int Ich_bestaetige__dass_ich_mindestens_16_Jahre_alt_bin_ = 2131755421;

        public static final int Ihre_Tourenliste_ist_leer = 2131755422;

        public static final int Impressum = 2131755423;

        public static final int In_Ihrer_Umgebung_konnte_kein_Objekt_der_gewaehlten_Kategorie_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Kategorie_ = 2131755424;

        public static final int In_Ihrer_Umgebung_konnte_keine_Tour_der_gewaehlten_Aktivitaet_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Aktivitaet_ = 2131755425;

        public static final int In_Zwischenablage_kopieren = 2131755426;

        public static final int In_der_Naehe = 2131755427;

        public static final int In_der_Naehe_von_ = 2131755428;

        public static final int In_diesem_Zeitraum_keine_aktuelle_Bedingung_gefunden_ = 2131755429;

        public static final int In_dieser_Region_konnte_kein_Objekt_der_gewaehlten_Kategorie_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Kategorie_ = 2131755430;

        public static final int In_dieser_Region_konnte_keine_Tour_der_gewaehlten_Aktivitaet_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Aktivitaet_ = 2131755431;

        public static final int Infogramm = 2131755432;

        public static final int Inhalt_geteilt_Facebook = 2131755433;

        public static final int Inhalt_geteilt_Twitter = 2131755434;

        public static final int Inhalt_wird_heruntergeladen___ = 2131755435;

        public static final int Inhalte_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_ = 2131755436;

        /**
         * Trailing underscores again make a separate identifier. This one is 2131755437.
         */
        public static final int Initialisiere___ = 2131755437;

        public static final int Instagram = 2131755438;

        public static final int Interaktive_Mitteilungen_deaktiviert_ = 2131755439;

        public static final int Interessante_Punkte = 2131755440;

        public static final int Interner_Speicher = 2131755441;

        public static final int Irland = 2131755442;

        public static final int Island = 2131755443;

        public static final int Italien = 2131755444;

        public static final int Jetzt = 2131755445;

        public static final int Jetzt_aktualisieren = 2131755446;

        public static final int Jetzt_am_Quiz_teilnehmen = 2131755447;

        public static final int Jetzt_einen_Kartenbereich_offline_speichern_ = 2131755448;

        public static final int Jetzt_umsteigen = 2131755449;

        /**
         * Jogging at 2131755450 is followed in the source by Kanada at 2131755453. The values
         * 2131755451 and 2131755452 are not bound to any name in this class, so code must not
         * expect every number in the range to map to a field.
         */
        public static final int Jogging = 2131755450;

        /**
         * Numbering resumes here after the two-value hole above. Any arithmetic stepping between
         * neighbouring constants would land on an unbound number at this point.
         */
        public static final int Kanada = 2131755453;

        public static final int Kann_jederzeit_deaktiviert_werden = 2131755454;

        public static final int Karte = 2131755455;

        public static final int Karte_wird_heruntergeladen___ = 2131755456;

        public static final int Kartenbereich_speichern = 2131755457;

        public static final int Kartentyp_waehlen_ = 2131755458;

        public static final int Kategorie = 2131755459;

        public static final int Kategorie_waehlen = 2131755460;

        public static final int Kategorien = 2131755461;

        public static final int Kein_Ergebnis = 2131755462;

        public static final int Kein_GPS_Signal = 2131755463;

        public static final int Keine_Angabe = 2131755464;

        public static final int Keine_App_zum_Versenden_von_Emails_gefunden_ = 2131755465;

        public static final int Keine_Berechtigung_um_in_diesem_Ordner_zu_schreiben_ = 2131755466;

        public static final int Keine_Einstellungen_zur_Aktivitaet_ = 2131755467;

        public static final int Keine_Email_erhalten = 2131755468;

        public static final int Keine_Lizenzangabe__Standard_ = 2131755469;

        public static final int Keine_Quelle = 2131755470;

        /**
         * Caps in the middle of a name, as in SD, count like any other character.
         * Keine_SD_Karte_gefunden_ at 2131755471 sorts before Keine_Standortermittlung at
         * 2131755472 because 'D' (68) is below 't' (116).
         */
        public static final int Keine_SD_Karte_gefunden_ = 2131755471;

        public static final int Keine_Standortermittlung_moeglich = 2131755472;

        public static final int Keine_Treffer_fuer_Filtereinstellungen = 2131755473;

        public static final int Keine_Verbindung_zum_Smartphone = 2131755474;

        public static final int Keine_Verbindung_zur_Kamera_moeglich = 2131755475;

        public static final int Keine_Voranmeldung_erforderlich = 2131755476;

        public static final int Keine_WLAN_Verbindung = 2131755477;

        public static final int Keine_Wetterinformationen_verfuegbar = 2131755478;

        public static final int Keine_aktuellen_Berichte = 2131755479;

        public static final int Kinderrestaurant = 2131755480;

        public static final int Kinderskischule = 2131755481;

        public static final int Kinderteppichlift = 2131755482;

        public static final int Kinderuebungsgelaende = 2131755483;

        public static final int Kletterlaenge = 2131755484;

        public static final int Kommentare = 2131755485;

        public static final int Kompass = 2131755486;

        public static final int Kondition = 2131755487;

        public static final int Kontakt = 2131755488;

        public static final int Koordinaten = 2131755489;

        public static final int Kopieren = 2131755490;

        public static final int Kopieren_nach = 2131755491;

        public static final int Kroatien = 2131755492;

        public static final int Kurzbeschreibung = 2131755493;

        public static final int Kurze_Wege = 2131755494;

        public static final int Kurzinfos = 2131755495;

        /**
         * Names continue in strict ASCII order. Laden_von_Karten_erlauben at 2131755496 precedes
         * Laenge at 2131755497 because 'd' is below 'e'.
         */
        public static final int Laden_von_Karten_erlauben = 2131755496;

        public static final int Laenge = 2131755497;

        public static final int Laengengrad = 2131755498;

        public static final int Lage = 2131755499;

        public static final int Land = 2131755500;

        public static final int Land_waehlen = 2131755501;

        public static final int Landschaft = 2131755502;

        public static final int Langsame_Netzwerkverbindung = 2131755503;

        public static final int Lawinenlage = 2131755504;

        public static final int Lawinenlage_am = 2131755505;

        public static final int Lawinenlagebericht = 2131755506;

        public static final int Lawinenlagebericht_veraltet = 2131755507;

        public static final int Legende_der_Gefahrenstufen = 2131755508;

        public static final int Leider_ist_die_Antwort_falsch_ = 2131755509;

        public static final int Letzte_Aenderung = 2131755510;

        public static final int Letzte_Fahrt = 2131755511;

        public static final int Letzte_Talfahrt = 2131755512;

        public static final int Letzter_Schneefall = 2131755513;

        public static final int Licht_sollte_ausreichend_sein = 2131755514;

        public static final int Lieblingsaktivitaeten = 2131755515;

        public static final int Liechtenstein = 2131755516;

        public static final int Lift = 2131755517;

        public static final int Lifte = 2131755518;

        /**
         * Lifte_Pisten at 2131755519 comes before Lifte__offen_ges__ at 2131755520, because
         * uppercase 'P' (80) is below '_' (95). Lifte_in_Betrieb at 2131755521 follows because
         * lowercase 'i' (105) is above '_'.
         */
        public static final int Lifte_Pisten = 2131755519;

        /**
         * The double underscore in the middle and at the end is part of the name. Callers must
         * reproduce it exactly to get 2131755520.
         */
        public static final int Lifte__offen_ges__ = 2131755520;

        public static final int Lifte_in_Betrieb__gesamt_ = 2131755521;

        public static final int LinkedIn = 2131755522;

        public static final int Links = 2131755523;

        public static final int Liste = 2131755524;

        public static final int Liste_trotzdem_synchronisieren_ = 2131755525;

        public static final int Live_Ansicht = 2131755526;

        public static final int Lizenz_optional = 2131755527;

        public static final int Loeschen = 2131755528;

        public static final int Loesung_bisher = 2131755529;

        public static final int Logindaten_merken = 2131755530;

        public static final int Lokales_Wetter = 2131755531;

        public static final int Los_gehts_ = 2131755532;

        public static final int Luxemburg = 2131755533;

        /**
         * Public static final fields of a nested class are accessed without any instance. A
         * reference such as StringResources.Maennlich compiles to the literal 2131755534.
         */
        public static final int Maennlich = 2131755534;

        public static final int Malta = 2131755535;

        public static final int Massstab = 2131755536;

        public static final int Massstab_waehlen = 2131755537;

        public static final int Matratzenlager = 2131755538;

        public static final int Max_Hoehe = 2131755539;

        public static final int Maximale_Offline_Speichermenge_erreicht_ = 2131755540;

        public static final int Mehr = 2131755541;

        public static final int Mein_Kommentar = 2131755542;

        public static final int Mein_Konto = 2131755543;

        public static final int Meine_Bewertung = 2131755544;

        public static final int Meine_Fotos = 2131755545;

        public static final int Meine_Karte = 2131755546;

        public static final int Meine_Karte_anzeigen = 2131755547;

        public static final int Meine_Kommentare = 2131755548;

        public static final int Meine_Touren = 2131755549;

        public static final int Meine_Tracks = 2131755550;

        public static final int Meine_aktuellen_Bedingungen = 2131755551;

        public static final int Merken = 2131755552;

        public static final int Merkzettel = 2131755553;

        public static final int Meter = 2131755554;

        public static final int Min_Hoehe = 2131755555;

        /**
         * A digit inside the name again. Mindestens_8_Zeichen at 2131755556 is unrelated to
         * Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_ at 2131755174, whatever the likeness
         * of the names.
         */
        public static final int Mindestens_8_Zeichen = 2131755556;

        public static final int Mit_Freunden_teilen = 2131755557;

        public static final int Mit_dem_Rad = 2131755558;

        public static final int Mit_den_Ski = 2131755559;

        public static final int Mitglieder_koennen_eigene_Touren_und_aktuelle_Bedingungen_ = 2131755560;

        public static final int Mobile_Datenverbindung = 2131755561;

        public static final int Moechte_ich_noch_machen = 2131755562;

        public static final int Moechten_Sie_den_Download_ueber_das_Mobilfunknetz_aktivieren_ = 2131755563;

        public static final int Montenegro = 2131755564;

        public static final int Morgen = 2131755565;

        public static final int Mountainbike = 2131755566;

        public static final int Multimedia_Inhalte_werden_heruntergeladen___ = 2131755567;

        public static final int Nach = 2131755568;

        public static final int Nachmittag = 2131755569;

        public static final int Nachname = 2131755570;

        public static final int Nachricht_senden_via = 2131755571;

        public static final int Naechste_14_Tage = 2131755572;

        public static final int Naechste_Station = 2131755573;

        public static final int Name_der_Tour = 2131755574;

        public static final int Navigation = 2131755575;

        public static final int Navigation_der_Tour_starten = 2131755576;

        public static final int Navigation_starten = 2131755577;

        public static final int Neu = 2131755578;

        public static final int Neue_Funktionen = 2131755579;

        public static final int Neue_Liste = 2131755580;

        public static final int Neue_Suche = 2131755581;

        public static final int Neue_Tour_aufzeichnen = 2131755582;

        /**
         * Long identifier with mixed single and double underscores. Its value 2131755583 sits
         * right after Neue_Tour_aufzeichnen at 2131755582, which is its prefix.
         */
        public static final int Neue_Tour_aufzeichnen__Tour_fortsetzen_oder_diese_Tour_als_Vorlage_verwenden_ = 2131755583;

        public static final int Neue_Version_verfuegbar = 2131755584;

        public static final int Neuen_Wegpunkt_erstellen_ = 2131755585;

        public static final int Neuer_Titel = 2131755586;

        public static final int Neuer_Wegpunkt = 2131755587;

        public static final int Neues_Passwort = 2131755588;

        public static final int Neues_Passwort_wiederholen = 2131755589;

        public static final int Neuschnee = 2131755590;

        public static final int Neuseeland = 2131755591;

        public static final int Newsletter = 2131755592;

        public static final int Newsletter_abonnieren = 2131755593;

        public static final int Newsletter_bestellen = 2131755594;

        public static final int Newsletter_kann_jederzeit_bestellt_oder_abbestellt_werden = 2131755595;

        public static final int Nicht_auf_der_Route = 2131755596;

        public static final int Nicht_dein_eigenes_Bild_ = 2131755597;

        public static final int Nicht_jetzt = 2131755598;

        public static final int Niederlande = 2131755599;

        public static final int Niederschlag = 2131755600;

        public static final int Niedrigster_Punkt = 2131755601;

        public static final int Noch_keine_Aktivitaeten = 2131755602;

        public static final int Noch_keine_Bilder_vorhanden = 2131755603;

        public static final int Noch_keine_Eintraege = 2131755604;

        public static final int Noch_keine_Tour_Aktivitaet_eingegeben_ = 2131755605;

        public static final int Noch_keine_Wegpunkte_vorhanden = 2131755606;

        public static final int Noch_uebrig = 2131755607;

        public static final int Nochmal_spielen = 2131755608;

        public static final int Nordic = 2131755609;

        public static final int Nordic_Walking = 2131755610;

        /**
         * Nordic_Walking at 2131755610 precedes Nordic___Winterwandern at 2131755611 because
         * uppercase 'W' (87) is below '_' (95) at the character where they diverge.
         */
        public static final int Nordic___Winterwandern = 2131755611;

        public static final int Normalhaken = 2131755612;

        public static final int Norwegen = 2131755613;

        public static final int Notruf = 2131755614;

        /**
         * Another non-ASCII identifier, adjacent to Notruf at 2131755614 with 2131755615. The same
         * source-encoding rule applies.
         */
        public static final int Notruf_wählen = 2131755615;

        public static final int Notruffunktion = 2131755616;

        /**
         * OEPNV_freundlich is 2131755617, and the next name, OEPNV_freundlich_Kriterien, is
         * 2131755619. The value 2131755618 has no name here, another hole that rules out offset
         * arithmetic.
         */
        public static final int OEPNV_freundlich = 2131755617;

        public static final int OEPNV_freundlich_Kriterien = 2131755619;

        public static final int OEPNV_freundlich_Kriterium_1 = 2131755620;

        public static final int OEPNV_freundlich_Kriterium_2 = 2131755621;

        public static final int OEPNV_freundlich_Kriterium_3 = 2131755622;

        public static final int OEPNV_freundlich_mehr_Infos = 2131755623;

        /**
         * OK__nicht_mehr_anzeigen at 2131755624 sits after the OEPNV names ('E' below 'K') and
         * before Objekt at 2131755625. Uppercase 'K' (75) is below lowercase 'b' (98).
         */
        public static final int OK__nicht_mehr_anzeigen = 2131755624;

        public static final int Objekt = 2131755625;

        public static final int Oder = 2131755626;

        public static final int Oeffentliche_Verkehrsmittel = 2131755627;

        public static final int Oeffnungszeiten = 2131755628;

        public static final int Oesterreich = 2131755629;

        public static final int Offen = 2131755630;

        public static final int Offline = 2131755631;

        public static final int Offline_Inhalte = 2131755632;

        public static final int Offline_Karten = 2131755633;

        public static final int Offline_Speicherung = 2131755634;

        public static final int Offline_gespeichert = 2131755635;

        /**
         * Offline at 2131755631 is a prefix of the four Offline_ names after it, which then run up
         * to Offline_speichern at 2131755636. Uppercase 'I', 'K', 'S' sort before lowercase 'g'
         * and 's'.
         */
        public static final int Offline_speichern = 2131755636;

        public static final int OpenStreetMap = 2131755637;

        public static final int OpenStreetMap_Sommer = 2131755638;

        public static final int OpenStreetMap_Winter = 2131755639;

        public static final int Optionen = 2131755640;

        public static final int Ordner_erstellen = 2131755641;

        public static final int Ordner_konnte_nicht_erstellt_werden_ = 2131755642;

        public static final int Ordner_wurde_erstellt = 2131755643;

        public static final int Ort = 2131755644;

        public static final int Ort_Adresse_KlickinKarte = 2131755645;

        public static final int Ort_Treffpunkt = 2131755646;

        /**
         * Ort__Adresse_suchen at 2131755647 comes after Ort_Treffpunkt at 2131755646. The second
         * underscore (95) sorts above uppercase 'T' (84).
         */
        public static final int Ort__Adresse_suchen = 2131755647;

        public static final int PDF_herunterladen = 2131755648;

        public static final int PLZ = 2131755649;

        public static final int POI = 2131755650;

        public static final int POI_weiterempfehlen = 2131755651;

        public static final int POIs = 2131755652;

        public static final int Parken = 2131755653;

        public static final int Parkgrenzen = 2131755654;

        public static final int Passwort = 2131755655;

        public static final int Passwort_aendern = 2131755656;

        /**
         * The Passwort_ names from 2131755657 to 2131755666 follow their suffixes in ASCII order,
         * for example "gut" < "maessig" < "schwach" < "sehr_gut".
         */
        public static final int Passwort_gut = 2131755657;

        public static final int Passwort_maessig = 2131755658;

        public static final int Passwort_schwach = 2131755659;

        public static final int Passwort_sehr_gut = 2131755660;

        public static final int Passwort_sehr_schwach = 2131755661;

        public static final int Passwort_unsicher = 2131755662;

        public static final int Passwort_vergessen = 2131755663;

        public static final int Passwort_wiederholen = 2131755664;

        public static final int Passwort_zurueckgesetzt = 2131755665;

        public static final int Passwort_zuruecksetzen = 2131755666;

        public static final int Pause = 2131755667;

        public static final int Per_Email_verschicken = 2131755668;

        /**
         * Pisten__offen_ at 2131755669 sorts before Pistenstrecke at 2131755670 because '_' (95)
         * is below 's' (115).
         */
        public static final int Pisten__offen_ = 2131755669;

        public static final int Pistenstrecke = 2131755670;

        public static final int Planen = 2131755671;

        public static final int Polen = 2131755672;

        public static final int Portugal = 2131755673;

        public static final int Praktische_Faltkarte_fuer_unterwegs = 2131755674;

        public static final int Preis = 2131755675;

        public static final int Preise = 2131755676;

        public static final int Profil = 2131755677;

        public static final int Profil_bearbeiten = 2131755678;

        public static final int Profil_trotzdem_synchronisieren_ = 2131755679;

        public static final int Profilbild_aendern = 2131755680;

        public static final int Qualifikationen = 2131755681;

        public static final int Qualitaet = 2131755682;

        public static final int Quelle = 2131755683;

        public static final int Quiz_fortsetzen = 2131755684;

        public static final int Quiztouren = 2131755685;

        public static final int Radfahren = 2131755686;

        public static final int Radwege = 2131755687;

        public static final int Radwegenetz = 2131755688;

        public static final int Regeln = 2131755689;

        public static final int Region_auswaehlen = 2131755690;

        public static final int Region_waehlen = 2131755691;

        public static final int Regionen = 2131755692;

        public static final int Registrieren = 2131755693;

        public static final int Registrierung_fehlgeschlagen_ = 2131755694;

        public static final int Reiten = 2131755695;

        public static final int Rennrad = 2131755696;

        public static final int Richtig_ = 2131755697;

        public static final int Route = 2131755698;

        public static final int Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_ = 2131755699;

        public static final int Route_neu_berechnen = 2131755700;

        public static final int Route_wirklich_neu_berechnen_ = 2131755701;

        public static final int Rueckblick = 2131755702;

        public static final int Rumaenien = 2131755703;

        public static final int Rundtour = 2131755704;

        public static final int Russland = 2131755705;

        /**
         * Names in English and German mix freely. Only ASCII order decides position, so
         * Save_Contents_Description at 2131755706 sits right before Save_Offline_Hint at
         * 2131755707 and ahead of the "Sch" names.
         */
        public static final int Save_Contents_Description = 2131755706;

        public static final int Save_Offline_Hint = 2131755707;

        /**
         * Non-ASCII identifier with a trailing underscore. Both matter when a caller spells the
         * name.
         */
        public static final int Schildere_deine_Eindrücke_ = 2131755708;

        public static final int Schlafplaetze = 2131755709;

        public static final int Schluessel_erforderlich = 2131755710;

        public static final int Schnee = 2131755711;

        public static final int Schneebericht = 2131755712;

        public static final int Schneedeckenaufbau = 2131755713;

        public static final int Schneefall = 2131755714;

        public static final int Schneefallgrenze = 2131755715;

        public static final int Schneehoehe = 2131755716;

        public static final int Schneequalitaet = 2131755717;

        public static final int Schneezustand = 2131755718;

        public static final int Schnelle_Wege = 2131755719;

        public static final int Schreibt = 2131755720;

        public static final int Schutzgebiete = 2131755721;

        public static final int Schweden = 2131755722;

        public static final int Schweiz = 2131755723;

        public static final int Schwierigkeit = 2131755724;

        public static final int Seehoehe = 2131755725;

        public static final int Seillaenge = 2131755726;

        public static final int Seite_zur_Autorisierung_konnte_nicht_geoeffnet_werden = 2131755727;

        public static final int Seminar = 2131755728;

        public static final int Senden = 2131755729;

        public static final int Serbien = 2131755730;

        public static final int Service = 2131755731;

        public static final int Sicher_nicht_am_Wettbewerb_teilnehmen_ = 2131755732;

        public static final int Sicherheitshinweise = 2131755733;

        public static final int Sichtweite = 2131755734;

        public static final int Sie_haben_keine_Auswahl_getroffen_ = 2131755735;

        public static final int Sie_koennen_eigene_Touren_aufzeichnen_oder_heruntergeladene_GPX_Tracks_importieren_ = 2131755736;

        public static final int Sie_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_Inhalte_zum_Merkzettel_hinzufuegen_ = 2131755737;

        /**
         * Ski_Board at 2131755738 precedes Ski___Snowboard at 2131755739, because 'B' (66) is
         * below '_' (95). Skifahren at 2131755740 follows because lowercase 'f' (102) is above
         * '_'.
         */
        public static final int Ski_Board = 2131755738;

        public static final int Ski___Snowboard = 2131755739;

        public static final int Skifahren = 2131755740;

        public static final int Skigebiet = 2131755741;

        public static final int Skigebiet_suchen = 2131755742;

        public static final int Skigebiet_weiterempfehlen = 2131755743;

        public static final int Skigebiete = 2131755744;

        public static final int Skikindergarten = 2131755745;

        public static final int Slowakei = 2131755746;

        public static final int Slowenien = 2131755747;

        public static final int Snowparks = 2131755748;

        public static final int Soll_das_Objekt_aus_der_Liste_entfernt_werden_ = 2131755749;

        public static final int Soll_die_Liste_wirklich_geloescht_werden_ = 2131755750;

        /**
         * A question-like phrase used as a name. Java cares only that it is a valid identifier,
         * and the stored value is 2131755751.
         */
        public static final int Soll_die_Navigation_beendet_oder_im_Hintergrund_ = 2131755751;

        public static final int Soll_die_aktuelle_Bedingung_wirklich_geloescht_werden_ = 2131755752;

        public static final int Soll_dieses_Bild_entfernt_werden_ = 2131755753;

        public static final int Sollen_die_Objekte_aus_der_Liste_entfernt_werden_ = 2131755754;

        public static final int Sollen_die_Wegpunkte_wirklich_geloescht_werden_ = 2131755755;

        public static final int Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_ = 2131755756;

        public static final int Spaeter = 2131755757;

        public static final int Spaeter_umsteigen = 2131755758;

        public static final int Spanien = 2131755759;

        public static final int Speichern = 2131755760;

        public static final int Speicherort = 2131755761;

        public static final int Sprachausgabe = 2131755762;

        public static final int Sprache = 2131755763;

        public static final int Stand = 2131755764;

        public static final int Standort = 2131755765;

        public static final int Standort_der_aktuellen_Bedingung = 2131755766;

        public static final int Standort_in_Karte_setzen = 2131755767;

        public static final int Standort_waehlen = 2131755768;

        public static final int Standort_wird_bestimmt___ = 2131755769;

        public static final int Standplaetze = 2131755770;

        public static final int Startpunkt = 2131755771;

        public static final int Startpunkt_der_Tour = 2131755772;

        public static final int Startpunktkoordinaten = 2131755773;

        public static final int Station_noch_nicht_erreicht_ = 2131755774;

        public static final int Statistik = 2131755775;

        public static final int Status = 2131755776;

        /**
         * Constants in this block, like everywhere else, are not gathered into any array or map in
         * this class. Code that needs to go from a number back to a name has nothing here to look
         * it up in.
         */
        public static final int Stillhalten = 2131755777;

        public static final int Stopp = 2131755778;

        public static final int Strecke = 2131755779;

        public static final int Strecke__ = 2131755780;

        public static final int Strecke_pro_Zeit = 2131755781;

        public static final int Streckenlaenge = 2131755782;

        public static final int Streckentour = 2131755783;

        public static final int Suche = 2131755784;

        public static final int Suche_nach = 2131755785;

        public static final int Suchen = 2131755786;

        public static final int Suchergebnisse_fuer = 2131755787;

        /**
         * A product-like name used purely as an identifier. Its value is 2131755788, fixed between
         * Suchergebnisse_fuer and Synchronisation_eigener_Inhalte_erlauben.
         */
        public static final int SwissTopo = 2131755788;

        public static final int Synchronisation_eigener_Inhalte_erlauben = 2131755789;

        public static final int Synchronisieren = 2131755790;

        public static final int Tag_Nacht = 2131755791;

        public static final int Tag_der_Begehung = 2131755792;

        public static final int Tal = 2131755793;

        public static final int Technik = 2131755794;

        public static final int Temperatur = 2131755795;

        public static final int Tendenz = 2131755796;

        public static final int Termin = 2131755797;

        public static final int Ticket_kaufen = 2131755798;

        public static final int Tickets_im_Vorverkauf_erhaeltlich = 2131755799;

        public static final int Tipp = 2131755800;

        public static final int Tipps_zu_Bildgroessen_und_Urheberrecht = 2131755801;

        /**
         * Tipps_zu_Bildgroessen_und_Urheberrecht at 2131755801 is a prefix of this name, so the
         * _URL variant follows at 2131755802. The two are separate constants.
         */
        public static final int Tipps_zu_Bildgroessen_und_Urheberrecht_URL = 2131755802;

        public static final int Titel = 2131755803;

        public static final int Titel_der_aktuellen_Bedingung = 2131755804;

        public static final int Tools = 2131755805;

        public static final int Topokarte = 2131755806;

        public static final int Tour = 2131755807;

        public static final int Tour_GPX_heruntergeladen = 2131755808;

        public static final int Tour_PDF_heruntergeladen = 2131755809;

        public static final int Tour_bearbeiten = 2131755810;

        public static final int Tour_speichern = 2131755811;

        public static final int Tour_starten = 2131755812;

        public static final int Tour_veroeffentlichen = 2131755813;

        public static final int Tour_weiterempfehlen = 2131755814;

        public static final int Tourbeschreibung = 2131755815;

        public static final int Tourempfehlungen = 2131755816;

        public static final int Touren = 2131755817;

        public static final int Touren_finden = 2131755818;

        public static final int Touren_in_der_Umgebung = 2131755819;

        public static final int Tourenkarte = 2131755820;

        public static final int Tourenplaner = 2131755821;

        public static final int Tourenverlauf_auf_mehreren_Seiten = 2131755822;

        public static final int Tourname = 2131755823;

        public static final int Track_aufzeichnen = 2131755824;

        public static final int Track_wird_aufgezeichnet____ = 2131755825;

        public static final int Transalp = 2131755826;

        public static final int Trotzdem_starten = 2131755827;

        public static final int Tschechien = 2131755828;

        public static final int Tuerkei = 2131755829;

        public static final int Twitter = 2131755830;

        /**
         * USA at 2131755831 comes before Ueber_mich at 2131755832. At the second character,
         * uppercase 'S' (83) is below lowercase 'e' (101).
         */
        public static final int USA = 2131755831;

        public static final int Ueber_mich = 2131755832;

        public static final int Uebernehmen = 2131755833;

        public static final int Ueberpruefe_jetzt_Dein_Email_Postfach = 2131755834;

        public static final int Ueberpruefung_erfolgreich = 2131755835;

        public static final int Ueberpruefung_fehlgeschlagen = 2131755836;

        public static final int Ueberspringen = 2131755837;

        public static final int Uhr = 2131755838;

        public static final int Um_aufgezeichnete_Tracks_zu_synchronisieren__bitte_zuvor_ = 2131755839;

        public static final int Umbenennen = 2131755840;

        public static final int Unbekannter_Qr_Code = 2131755841;

        public static final int Unbestimmt = 2131755842;

        public static final int Ungarn = 2131755843;

        public static final int Unter_Fotos_speichern = 2131755844;

        public static final int Unterkuenfte = 2131755845;

        public static final int Unterkunft = 2131755846;

        public static final int Unterkunft_weiterempfehlen = 2131755847;

        public static final int Unveroeffentlicht = 2131755848;

        /**
         * Update_verfügbar at 2131755849 precedes Updated_X_ago at 2131755850 because '_' (95) is
         * below 'd' (100), even though the non-ASCII letter comes later in the name.
         */
        public static final int Update_verfügbar = 2131755849;

        /**
         * Updated_X_ago at 2131755850 and Updated_just_now at 2131755851 follow ASCII order at "X"
         * (88) versus "j" (106).
         */
        public static final int Updated_X_ago = 2131755850;

        public static final int Updated_just_now = 2131755851;

        public static final int Veranstalter = 2131755852;

        public static final int Veranstalter_X = 2131755853;

        public static final int Veranstaltungen = 2131755854;

        public static final int Verbindungsfehler = 2131755855;

        public static final int Verbleibend = 2131755856;

        public static final int Verbote = 2131755857;

        public static final int Veroeffentlichen_ist_nach_Eingabe_von_Titel_moeglich_ = 2131755858;

        public static final int Veroeffentlicht = 2131755859;

        public static final int Verpflegung = 2131755860;

        public static final int Verschieben = 2131755861;

        public static final int Verschieben_nach = 2131755862;

        public static final int Versionsinformation = 2131755863;

        public static final int Verteilung_Schwierigkeit__gesamt_ = 2131755864;

        public static final int Verwerfen = 2131755865;

        public static final int Verzeichnis_hinzufuegen = 2131755866;

        public static final int Verzeichnis_waehlen = 2131755867;

        /**
         * Parentheses cannot appear in identifiers, so a name built from a phrase uses underscores
         * throughout and ends with one here. The value is 2131755868.
         */
        public static final int Vibration_bei_Abbiegungen_Android_Wear_ = 2131755868;

        public static final int Vielen_Dank_dass_Du_Mitglied_bist = 2131755869;

        public static final int Volltextsuche = 2131755870;

        public static final int Von = 2131755871;

        public static final int Voranmeldung = 2131755872;

        public static final int Voranmeldung_erforderlich = 2131755873;

        public static final int Vorlage = 2131755874;

        public static final int Vormittag = 2131755875;

        public static final int Vorname = 2131755876;

        public static final int Vorschau = 2131755877;

        public static final int Vorverkauf = 2131755878;

        public static final int WLAN_Einstellungen = 2131755879;

        public static final int Wandern = 2131755880;

        public static final int Wanderwege = 2131755881;

        public static final int Wanderwegenetz = 2131755882;

        public static final int Wandhoehe = 2131755883;

        public static final int Warten_bis_der_Code_gescannt_wird = 2131755884;

        public static final int Was_ = 2131755885;

        public static final int Webseite = 2131755886;

        public static final int Wegbeschreibung = 2131755887;

        public static final int Wegbeschreibung_der_Tour = 2131755888;

        public static final int Wegenetz = 2131755889;

        public static final int Wegeoptionen = 2131755890;

        public static final int Wegpunkt = 2131755891;

        public static final int Wegpunkt_Titel = 2131755892;

        public static final int Wegpunkt_auswaehlen = 2131755893;

        public static final int Wegpunkt_bearbeiten = 2131755894;

        public static final int Wegpunkt_in_Karte_setzen = 2131755895;

        public static final int Wegpunkt_loeschen = 2131755896;

        public static final int Wegpunkte = 2131755897;

        public static final int Wegpunkte_loeschen = 2131755898;

        public static final int Weiblich = 2131755899;

        public static final int Weiter_zum_Anbieter = 2131755900;

        public static final int Weitere_Angaben = 2131755901;

        public static final int Weitere_Karteninhalte = 2131755902;

        public static final int Weitere_Kategorien = 2131755903;

        public static final int Weiterempfehlen = 2131755904;

        public static final int Welchen_Track_moechten_Sie_importieren_ = 2131755905;

        /**
         * The longest kind of name in the table still maps to a single int, 2131755906, and sits
         * in order between Welchen_Track at 2131755905 and Wetter at 2131755907.
         */
        public static final int Wenn_Sie_den_Download_ueber_das_Mobilfunknetz_nicht_aktivieren__wird_der_Download_automatisch_fortgesetzt__sobald_eine_WLAN_Verbindung_besteht_ = 2131755906;

        public static final int Wetter = 2131755907;

        public static final int Wetter_hinzufuegen = 2131755908;

        public static final int Wetter_uebernehmen = 2131755909;

        public static final int Wetter_zur_aktuellen_Bedingung = 2131755910;

        public static final int Wind = 2131755911;

        public static final int Winterraum = 2131755912;

        public static final int Winterraum_beheizt = 2131755913;

        public static final int Winterraum_vorhanden = 2131755914;

        public static final int Wintersport = 2131755915;

        public static final int Wintersport_OSM = 2131755916;

        public static final int Wird_gesendet____ = 2131755917;

        public static final int Wird_gestartet___ = 2131755918;

        public static final int Wird_gestoppt___ = 2131755919;

        public static final int Wo_ = 2131755920;

        /**
         * X_and_X at 2131755921 and X_von_X_wird_offline_gespeichert at 2131755922 differ at "a"
         * versus "v". Xing at 2131755923 follows because lowercase 'i' (105) is above '_' (95).
         */
        public static final int X_and_X = 2131755921;

        public static final int X_von_X_wird_offline_gespeichert = 2131755922;

        public static final int Xing = 2131755923;

        public static final int Youtube = 2131755924;

        public static final int Zahlungsmoeglichkeiten = 2131755925;

        public static final int Zeit = 2131755926;

        public static final int Zeit_in_Bewegung = 2131755927;

        public static final int Zeit_insgesamt = 2131755928;

        public static final int Zeit_pro_Strecke = 2131755929;

        public static final int Zeitmessung = 2131755930;

        public static final int Zeitraum = 2131755931;

        public static final int Zielpunkt = 2131755932;

        public static final int Zielpunkt_der_Tour = 2131755933;

        public static final int Zu_Fuss = 2131755934;

        public static final int Zu_wenig_Speicherplatz = 2131755935;

        public static final int Zugang_zur_Huette = 2131755936;

        public static final int Zugriff_auf_Kamera_oder_externen_Speicher_nicht_moeglich = 2131755937;

        public static final int Zugriff_auf_Standort_oder_Kamera_nicht_moeglich_ = 2131755938;

        public static final int Zugriff_auf_Standort_oder_externen_Speicher_nicht_moeglich = 2131755939;

        public static final int Zugriff_auf_externen_Speicher_nicht_moeglich = 2131755940;

        public static final int Zugriff_erlauben = 2131755941;

        public static final int Zugriffstoken_nicht_erhalten = 2131755942;

        public static final int Zuletzt_angesehen = 2131755943;

        public static final int Zuletzt_geaendert = 2131755944;

        public static final int Zuletzt_gesucht = 2131755945;

        public static final int Zuletzt_synchronisiert = 2131755946;

        public static final int Zum_Adressbuch_hinzufuegen = 2131755947;

        public static final int Zum_Gewinnspiel = 2131755948;

        public static final int Zum_Loeschen_synchronisierter_Inhalte_bitte_einloggen_ = 2131755949;

        public static final int Zum_Merkzettel_hinzufuegen = 2131755950;

        public static final int Zum_Oeffnen_beruehren = 2131755951;

        public static final int Zum_Quiz = 2131755952;

        public static final int Zum_Startpunkt_navigieren = 2131755953;

        /**
         * Another sentence-length identifier, at 2131755954. Zur_naechsten_Station follows at
         * 2131755955 because uppercase 'N' in "Nutzung" (78) is below lowercase 'n' (110).
         */
        public static final int Zur_Nutzung_der_Karte_sind_die_Google_Play_Dienste_erforderlich__welche_auf_Ihrem_Telefon_nicht_installiert_sind_ = 2131755954;

        public static final int Zur_naechsten_Station = 2131755955;

        public static final int Zurueck = 2131755956;

        public static final int Zurueckgelegt = 2131755957;

        public static final int Zuruecksetzen = 2131755958;

        public static final int Zusaetzliche_Audioinhalte = 2131755959;

        public static final int Zusaetzliche_Ebene_mit_Liften_und_Pisten = 2131755960;

        public static final int Zusaetzliche_Ebene_mit_historischem_Relief = 2131755961;

        public static final int Zusaetzliche_Ebene_mit_historischen_Gebaeuden = 2131755962;

        /**
         * The Zusaetzliche_ run from 2131755959 to 2131755977 keeps ASCII order of the suffixes,
         * for example "Audio" < "Ebene" < "Freeride" < "Hangneigungsebene" < "Informationen".
         */
        public static final int Zusaetzliche_Freeride_Ebene = 2131755963;

        public static final int Zusaetzliche_Hangneigungsebene = 2131755964;

        public static final int Zusaetzliche_Informationen = 2131755965;

        public static final int Zusaetzliche_Inhalte = 2131755966;

        public static final int Zusaetzliche_Inhalte_anzeigen = 2131755967;

        public static final int Zusaetzliche_Lawinenlageberichts_Ebene = 2131755968;

        public static final int Zusaetzliche_MTB_Ebene = 2131755969;

        public static final int Zusaetzliche_Medieninhalte = 2131755970;

        public static final int Zusaetzliche_OpenStreetMap_Ebene = 2131755971;

        public static final int Zusaetzliche_Parkgrenzen_Ebene = 2131755972;

        public static final int Zusaetzliche_Radwege_Ebene = 2131755973;

        public static final int Zusaetzliche_Reitwege_Ebene = 2131755974;

        public static final int Zusaetzliche_Topo_Ebene = 2131755975;

        public static final int Zusaetzliche_Videoinhalte = 2131755976;

        public static final int Zusaetzliche_Wanderwege_Ebene = 2131755977;

        /**
         * Zustieg at 2131755978 is a prefix of Zustiege at 2131755979, so it comes first.
         * Zwischensicherung at 2131755980 closes the uppercase-initial names.
         */
        public static final int Zustieg = 2131755978;

        public static final int Zustiege = 2131755979;

        public static final int Zwischensicherung = 2131755980;

        /**
         * The first name that starts with an underscore, at 2131755981. All underscore-initial
         * names sort after every uppercase-initial one ('Z' is 90, '_' is 95) and before every
         * lowercase-initial one ('a' is 97).
         */
        public static final int _Durch_langes_Druecken_in_der_Karte_ = 2131755981;

        public static final int _GPS_wird_abgefragt___ = 2131755982;

        public static final int _Gipfel_werden_geladen_____ = 2131755983;

        public static final int _Hoehe_ue_NN = 2131755984;

        public static final int _Ihre_Route_wir_berechnet___ = 2131755985;

        /**
         * _Minute at 2131755986 and _Minuten at 2131755987 are separate constants. The shorter
         * name is a prefix of the longer one and comes first.
         */
        public static final int _Minute = 2131755986;

        public static final int _Minuten = 2131755987;

        /**
         * _Stunde_ at 2131755988 precedes _Stunden_ at 2131755989, because the trailing '_' (95)
         * is below 'n' (110) at the point where the names diverge.
         */
        public static final int _Stunde_ = 2131755988;

        public static final int _Stunden_ = 2131755989;

        public static final int _Verarbeite_____ = 2131755990;

        public static final int _Verbinde_mit_Twitter_____ = 2131755991;

        public static final int _Wird_geladen_____ = 2131755992;

        public static final int _Wird_geloescht___ = 2131755993;

        public static final int _Wird_gepostet_____ = 2131755994;

        public static final int _Wird_gespeichert____ = 2131755995;

        public static final int _Wird_gesucht____ = 2131755996;

        /**
         * After the uppercase letters in the second position, this lowercase 'd' comes later in
         * ASCII. So it follows _Wird_gesucht____ at 2131755996 with 2131755997.
         */
        public static final int _d_von__d_Dateien_erfolgreich_heruntergeladen_ = 2131755997;

        public static final int _von_ = 2131755998;

        public static final int _wird_heruntergeladen___ = 2131755999;

        /**
         * First name that begins with a lowercase letter, at 2131756000. From here on, names start
         * with characters above '_' in ASCII.
         */
        public static final int ab = 2131756000;

        /**
         * The abc_ names run without gaps from 2131756001 to 2131756039. Within them the suffixes
         * keep ASCII order, for example action_bar_home before action_bar_up.
         */
        public static final int abc_action_bar_home_description = 2131756001;

        public static final int abc_action_bar_up_description = 2131756002;

        public static final int abc_action_menu_overflow_description = 2131756003;

        public static final int abc_action_mode_done = 2131756004;

        public static final int abc_activity_chooser_view_see_all = 2131756005;

        public static final int abc_activitychooserview_choose_application = 2131756006;

        public static final int abc_capital_off = 2131756007;

        public static final int abc_capital_on = 2131756008;

        public static final int abc_font_family_body_1_material = 2131756009;

        public static final int abc_font_family_body_2_material = 2131756010;

        public static final int abc_font_family_button_material = 2131756011;

        public static final int abc_font_family_caption_material = 2131756012;

        public static final int abc_font_family_display_1_material = 2131756013;

        public static final int abc_font_family_display_2_material = 2131756014;

        public static final int abc_font_family_display_3_material = 2131756015;

        public static final int abc_font_family_display_4_material = 2131756016;

        public static final int abc_font_family_headline_material = 2131756017;

        public static final int abc_font_family_menu_material = 2131756018;

        public static final int abc_font_family_subhead_material = 2131756019;

        public static final int abc_font_family_title_material = 2131756020;

        /**
         * The abc_menu_ names run 2131756021 to 2131756029 in suffix order alt, ctrl, delete,
         * enter, function, meta, shift, space, sym. Only their numbers are defined here.
         */
        public static final int abc_menu_alt_shortcut_label = 2131756021;

        public static final int abc_menu_ctrl_shortcut_label = 2131756022;

        public static final int abc_menu_delete_shortcut_label = 2131756023;

        public static final int abc_menu_enter_shortcut_label = 2131756024;

        public static final int abc_menu_function_shortcut_label = 2131756025;

        public static final int abc_menu_meta_shortcut_label = 2131756026;

        public static final int abc_menu_shift_shortcut_label = 2131756027;

        public static final int abc_menu_space_shortcut_label = 2131756028;

        public static final int abc_menu_sym_shortcut_label = 2131756029;

        public static final int abc_prepend_shortcut_label = 2131756030;

        public static final int abc_search_hint = 2131756031;

        public static final int abc_searchview_description_clear = 2131756032;

        public static final int abc_searchview_description_query = 2131756033;

        public static final int abc_searchview_description_search = 2131756034;

        public static final int abc_searchview_description_submit = 2131756035;

        public static final int abc_searchview_description_voice = 2131756036;

        public static final int abc_shareactionprovider_share_with = 2131756037;

        public static final int abc_shareactionprovider_share_with_application = 2131756038;

        public static final int abc_toolbar_collapse_description = 2131756039;

        /**
         * about_X is 2131756040 and the next name, acknowledgements, is 2131756042, so 2131756041
         * is unbound. The lowercase region has many such single and multi-value holes.
         */
        public static final int about_X = 2131756040;

        public static final int acknowledgements = 2131756042;

        /**
         * alle at 2131756044 and Alle at 2131755039 differ only by case but are 1005 apart. Mixing
         * them up passes the compiler yet yields a different number.
         */
        public static final int alle = 2131756044;

        public static final int alle_Tracks_zusammenfuehren = 2131756045;

        /**
         * am at 2131756049 follows alle_Tracks_zusammenfuehren at 2131756045, leaving 2131756046
         * to 2131756048 without names in this class.
         */
        public static final int am = 2131756049;

        public static final int am__s_um__s_Uhr = 2131756050;

        /**
         * appbar_scrolling_view_behavior is 2131756056, five above am__s_um__s_Uhr at 2131756050.
         * Every value in between has no field here.
         */
        public static final int appbar_scrolling_view_behavior = 2131756056;

        public static final int aussichtsreich = 2131756057;

        public static final int barrierefrei = 2131756058;

        public static final int beaufort_other = 2131756061;

        public static final int bottom_sheet_behavior = 2131756062;

        public static final int ca_ = 2131756064;

        public static final int centimeter_one = 2131756065;

        public static final int centimeter_other = 2131756066;

        public static final int character_counter_content_description = 2131756067;

        public static final int character_counter_pattern = 2131756068;

        /**
         * The common_google_play_services_ names start at 2131756094, 26 above
         * character_counter_pattern at 2131756068. Then they run consecutively up to
         * common_signin_button_text_long at 2131756110.
         */
        public static final int common_google_play_services_enable_button = 2131756094;

        public static final int common_google_play_services_enable_text = 2131756095;

        public static final int common_google_play_services_enable_title = 2131756096;

        public static final int common_google_play_services_install_button = 2131756097;

        public static final int common_google_play_services_install_text = 2131756098;

        public static final int common_google_play_services_install_title = 2131756099;

        public static final int common_google_play_services_notification_ticker = 2131756100;

        public static final int common_google_play_services_unknown_issue = 2131756101;

        public static final int common_google_play_services_unsupported_text = 2131756102;

        public static final int common_google_play_services_update_button = 2131756103;

        public static final int common_google_play_services_update_text = 2131756104;

        public static final int common_google_play_services_update_title = 2131756105;

        public static final int common_google_play_services_updating_text = 2131756106;

        public static final int common_google_play_services_wear_update_text = 2131756107;

        public static final int common_open_on_phone = 2131756108;

        public static final int common_signin_button_text = 2131756109;

        public static final int common_signin_button_text_long = 2131756110;

        /**
         * degree_celsius_other at 2131756115 is numerically right after data_privacy at
         * 2131756114, the field declared far up among the "Das_" names.
         */
        public static final int degree_celsius_other = 2131756115;

        public static final int degree_fahrenheit_other = 2131756116;

        public static final int direction_east_short = 2131756117;

        public static final int direction_north_east_short = 2131756118;

        public static final int direction_north_short = 2131756119;

        public static final int direction_north_west_short = 2131756120;

        public static final int direction_south_east_short = 2131756121;

        public static final int direction_south_short = 2131756122;

        public static final int direction_south_west_short = 2131756123;

        public static final int direction_west_short = 2131756124;

        /**
         * distance_units at 2131756125 is a prefix of the four distance_units_ names, which follow
         * at 2131756126 to 2131756129 in suffix order automatic, kilometers, miles, nautical.
         */
        public static final int distance_units = 2131756125;

        public static final int distance_units_automatic = 2131756126;

        public static final int distance_units_kilometers = 2131756127;

        public static final int distance_units_miles = 2131756128;

        public static final int distance_units_nautical = 2131756129;

        public static final int download_audio_continue_msg = 2131756130;

        public static final int download_audio_start_msg = 2131756131;

        public static final int download_audio_title = 2131756132;

        public static final int download_next_chance_hint = 2131756133;

        public static final int download_now_msg = 2131756134;

        public static final int ein_Jahr = 2131756135;

        public static final int ein_Monat = 2131756136;

        /**
         * entry_one at 2131756138 and entry_other at 2131756139 are adjacent, a pattern repeated
         * by other _one/_other pairs further down. The pairs are defined only as two separate
         * constants.
         */
        public static final int entry_one = 2131756138;

        public static final int entry_other = 2131756139;

        public static final int erforderlich = 2131756140;

        public static final int erheblich = 2131756141;

        public static final int fab_transformation_scrim_behavior = 2131756142;

        public static final int fab_transformation_sheet_behavior = 2131756143;

        public static final int familienfreundlich = 2131756145;

        /**
         * feet_per_minute_one at 2131756149 follows familienfreundlich at 2131756145, with three
         * unbound values between. The pair takes 2131756149 and 2131756150.
         */
        public static final int feet_per_minute_one = 2131756149;

        public static final int feet_per_minute_other = 2131756150;

        public static final int foot_one = 2131756152;

        public static final int foot_other = 2131756153;

        public static final int fuer_Seminare_geeignet = 2131756154;

        public static final int ganzjaehrig = 2131756155;

        public static final int gering = 2131756158;

        public static final int gesammelt = 2131756159;

        /**
         * geschlossen at 2131756160 and Geschlossen at 2131755371 are distinct by case alone, 789
         * apart.
         */
        public static final int geschlossen = 2131756160;

        public static final int gps_disabled_msg = 2131756163;

        public static final int gps_notactivated_msg = 2131756164;

        public static final int gps_settings = 2131756165;

        public static final int gross = 2131756166;

        public static final int hide_bottom_view_on_scroll_behavior = 2131756167;

        /**
         * hour_one and hour_other take 2131756168 and 2131756169 and sit right after
         * hide_bottom_view_on_scroll_behavior at 2131756167.
         */
        public static final int hour_one = 2131756168;

        public static final int hour_other = 2131756169;

        public static final int in = 2131756170;

        public static final int inch_one = 2131756171;

        public static final int inch_other = 2131756172;

        public static final int k_A_ = 2131756173;

        public static final int keine = 2131756174;

        /**
         * The kilometer pairs run 2131756175 to 2131756180 ahead of km at 2131756181, because "ki"
         * sorts before "km" ('i' 105, 'm' 109).
         */
        public static final int kilometer_one = 2131756175;

        public static final int kilometer_other = 2131756176;

        public static final int kilometers_per_hour_one = 2131756177;

        public static final int kilometers_per_hour_other = 2131756178;

        public static final int kilometers_per_minute_one = 2131756179;

        public static final int kilometers_per_minute_other = 2131756180;

        public static final int km = 2131756181;

        /**
         * km at 2131756181 is a prefix of km_h, so km_h follows at 2131756182.
         */
        public static final int km_h = 2131756182;

        public static final int kulturell_historisch = 2131756183;

        public static final int legal_notice = 2131756184;

        public static final int leicht = 2131756185;

        public static final int less_than_one_minute = 2131756186;

        public static final int maessig = 2131756187;

        /**
         * map_manual_location_message is 2131756192, five above maessig at 2131756187. The four
         * values between are unbound here.
         */
        public static final int map_manual_location_message = 2131756192;

        public static final int map_manual_tourplanner_message = 2131756193;

        /**
         * The unit pairs in this region step by two: meter 2131756196/197, meters_per_minute
         * 198/199, mile 200/201, miles_per_hour 202/203. Name order sets that sequence.
         */
        public static final int meter_one = 2131756196;

        public static final int meter_other = 2131756197;

        public static final int meters_per_minute_one = 2131756198;

        public static final int meters_per_minute_other = 2131756199;

        public static final int mile_one = 2131756200;

        public static final int mile_other = 2131756201;

        public static final int miles_per_hour_one = 2131756202;

        public static final int miles_per_hour_other = 2131756203;

        public static final int miles_per_minute_one = 2131756204;

        public static final int miles_per_minute_other = 2131756205;

        public static final int millimeter_one = 2131756206;

        public static final int millimeter_other = 2131756207;

        public static final int minute_one = 2131756208;

        public static final int minute_other = 2131756209;

        public static final int minutes_per_kilometer_one = 2131756210;

        public static final int minutes_per_kilometer_other = 2131756211;

        public static final int minutes_per_mile_one = 2131756212;

        public static final int minutes_per_mile_other = 2131756213;

        public static final int mit_Bildern = 2131756214;

        public static final int mit_Bohrhaken = 2131756215;

        public static final int mit_Umlenkungen_zum_Abseilen = 2131756216;

        public static final int mittel = 2131756217;

        public static final int mobile_Sicherungsmittel = 2131756218;

        public static final int mtrl_chip_close_icon_content_description = 2131756219;

        /**
         * navigation_in_x_feet_x starts the navigation_ names at 2131756224, five above
         * mtrl_chip_close_icon_content_description at 2131756219. They then run without gaps to
         * 2131756232.
         */
        public static final int navigation_in_x_feet_x = 2131756224;

        public static final int navigation_in_x_meters_x = 2131756225;

        public static final int navigation_now_x = 2131756226;

        public static final int navigation_one_kilometer_straight_ahead_then_x = 2131756227;

        public static final int navigation_one_mile_straight_ahead_then_x = 2131756228;

        public static final int navigation_x_feet_straight_ahead_then_x = 2131756229;

        public static final int navigation_x_kilometers_straight_ahead_then_x = 2131756230;

        public static final int navigation_x_meters_straight_ahead_then_x = 2131756231;

        public static final int navigation_x_miles_straight_ahead_then_x = 2131756232;

        public static final int next_dates_one = 2131756233;

        public static final int next_dates_other = 2131756234;

        public static final int nicht_erforderlich = 2131756235;

        /**
         * no at 2131756236 sits between nicht_erforderlich at 2131756235 and no_activity_found_msg
         * at 2131756237. A name that is a prefix of another comes first.
         */
        public static final int no = 2131756236;

        public static final int no_activity_found_msg = 2131756237;

        public static final int oaevent_registration = 2131756238;

        /**
         * offen at 2131756239 and Offen at 2131755630 differ only in the first letter's case and
         * are separate fields.
         */
        public static final int offen = 2131756239;

        public static final int offline_compat_mode_delete_message = 2131756240;

        public static final int offline_compat_mode_message = 2131756241;

        public static final int ok = 2131756242;

        /**
         * zendelix_Sommer at 2131756243 and zendelix_Winter at 2131756244 sit between ok at
         * 2131756242 and password_toggle_content_description at 2131756245. Here value order does
         * not follow the ASCII order of names, since 'z' is above 'p'. Finding a constant's number
         * from its name's sort position does not work for these two.
         */
        public static final int zendelix_Sommer = 2131756243;

        public static final int zendelix_Winter = 2131756244;

        public static final int password_toggle_content_description = 2131756245;

        /**
         * The path_password_ names run 2131756246 to 2131756249 in suffix order eye,
         * eye_mask_strike_through, eye_mask_visible, strike_through. A prefix comes before its
         * extensions.
         */
        public static final int path_password_eye = 2131756246;

        public static final int path_password_eye_mask_strike_through = 2131756247;

        public static final int path_password_eye_mask_visible = 2131756248;

        public static final int path_password_strike_through = 2131756249;

        public static final int powered_by_MetGIS = 2131756250;

        public static final int qrcode_help_button_text = 2131756253;

        public static final int qrcode_help_title = 2131756254;

        /**
         * quote_end at 2131756255 precedes quote_start at 2131756256 because 'e' (101) is below
         * 's' (115). Name order alone sets this, regardless of their meaning to callers.
         */
        public static final int quote_end = 2131756255;

        public static final int quote_start = 2131756256;

        /**
         * The routeguidance_ names take eight consecutive values, 2131756257 to 2131756264. full_
         * and half_ precede the plain left/right because 'f' and 'h' are below 'l' and 'r'.
         */
        public static final int routeguidance_full_left = 2131756257;

        public static final int routeguidance_full_right = 2131756258;

        public static final int routeguidance_half_left = 2131756259;

        public static final int routeguidance_half_right = 2131756260;

        public static final int routeguidance_left = 2131756261;

        public static final int routeguidance_right = 2131756262;

        public static final int routeguidance_straight = 2131756263;

        public static final int routeguidance_target = 2131756264;

        public static final int schwer = 2131756266;

        public static final int search_menu_title = 2131756267;

        public static final int sehr_gross = 2131756270;

        public static final int soziale_profile = 2131756277;

        public static final int square_kilometer_one = 2131756278;

        public static final int square_kilometer_other = 2131756279;

        public static final int square_mile_one = 2131756280;

        public static final int square_mile_other = 2131756281;

        /**
         * status_bar_notification_info_overflow is 2131756284, three above square_mile_other at
         * 2131756281. Values 2131756282 and 2131756283 have no name here.
         */
        public static final int status_bar_notification_info_overflow = 2131756284;

        /**
         * temperature_units at 2131756287 is a prefix of its three variants, which follow at
         * 2131756288 to 2131756290.
         */
        public static final int temperature_units = 2131756287;

        public static final int temperature_units_automatic = 2131756288;

        public static final int temperature_units_celsius = 2131756289;

        public static final int temperature_units_fahrenheit = 2131756290;

        public static final int toptips = 2131756291;

        /**
         * unbekannt at 2131756295 and unknown at 2131756331 are separate constants with different
         * values, whatever the similarity of the words.
         */
        public static final int unbekannt = 2131756295;

        public static final int und_moechte_gerne_den_Newsletter_erhalten = 2131756296;

        /**
         * The unit_ names run without gaps from 2131756297 to 2131756329, followed by units at
         * 2131756330. "unit_" sorts before "units" because '_' (95) is below 's' (115).
         */
        public static final int unit_beaufort = 2131756297;

        public static final int unit_byte = 2131756298;

        public static final int unit_centimeter = 2131756299;

        public static final int unit_degree_celsius = 2131756300;

        public static final int unit_degree_fahrenheit = 2131756301;

        /**
         * unit_degree_fahrenheit at 2131756301 precedes unit_degrees at 2131756302, because after
         * "unit_degree" the '_' (95) is below 's' (115).
         */
        public static final int unit_degrees = 2131756302;

        /**
         * The seven unit_duration_ names run 2131756303 to 2131756309. days_hours comes before
         * days_hours_minutes (prefix first), which comes before days_minutes ('h' below 'm').
         */
        public static final int unit_duration_days = 2131756303;

        public static final int unit_duration_days_hours = 2131756304;

        public static final int unit_duration_days_hours_minutes = 2131756305;

        public static final int unit_duration_days_minutes = 2131756306;

        public static final int unit_duration_hours = 2131756307;

        public static final int unit_duration_hours_minutes = 2131756308;

        public static final int unit_duration_minutes = 2131756309;

        public static final int unit_feet_per_minute = 2131756310;

        public static final int unit_foot = 2131756311;

        public static final int unit_giga_byte = 2131756312;

        public static final int unit_inch = 2131756313;

        public static final int unit_kilo_byte = 2131756314;

        public static final int unit_kilometer = 2131756315;

        public static final int unit_kilometers_per_hour = 2131756316;

        public static final int unit_kilometers_per_minute = 2131756317;

        public static final int unit_mega_byte = 2131756318;

        public static final int unit_meter = 2131756319;

        public static final int unit_meters_per_minute = 2131756320;

        public static final int unit_mile = 2131756321;

        public static final int unit_miles_per_hour = 2131756322;

        public static final int unit_miles_per_minute = 2131756323;

        public static final int unit_millimeter = 2131756324;

        public static final int unit_minutes_per_kilometer = 2131756325;

        public static final int unit_minutes_per_mile = 2131756326;

        public static final int unit_percent = 2131756327;

        public static final int unit_square_kilometer = 2131756328;

        public static final int unit_square_mile = 2131756329;

        public static final int units = 2131756330;

        /**
         * unknown at 2131756331 and vereinzelt_Bohrhaken at 2131756333 leave 2131756332 unbound.
         */
        public static final int unknown = 2131756331;

        public static final int vereinzelt_Bohrhaken = 2131756333;

        public static final int verfuegbar = 2131756334;

        /**
         * via at 2131756335 is a prefix of via_Email, via_Facebook and via_Twitter, which follow
         * at 2131756336 to 2131756338 in order of their uppercase initials.
         */
        public static final int via = 2131756335;

        public static final int via_Email = 2131756336;

        public static final int via_Facebook = 2131756337;

        public static final int via_Twitter = 2131756338;

        /**
         * The weather_ names run without gaps from 2131756339 to 2131756354, one per single-letter
         * suffix in alphabetical order. Nothing in this class links a suffix to any other data.
         */
        public static final int weather_a = 2131756339;

        public static final int weather_c = 2131756340;

        public static final int weather_e = 2131756341;

        public static final int weather_f = 2131756342;

        public static final int weather_i = 2131756343;

        public static final int weather_l = 2131756344;

        public static final int weather_m = 2131756345;

        public static final int weather_n = 2131756346;

        public static final int weather_p = 2131756347;

        public static final int weather_q = 2131756348;

        public static final int weather_r = 2131756349;

        public static final int weather_s = 2131756350;

        public static final int weather_t = 2131756351;

        public static final int weather_u = 2131756352;

        public static final int weather_v = 2131756353;

        public static final int weather_w = 2131756354;

        public static final int weiter = 2131756355;

        public static final int wird_offline_gespeichert = 2131756356;

        /**
         * yes at 2131756357 and no at 2131756236 are ordinary constants 121 apart. Nothing here
         * pairs them beyond their names.
         */
        public static final int yes = 2131756357;

        public static final int zugehoerige_Veranstaltungen = 2131756358;

        public static final int zum_Bestaetigen_Deiner_Emailadresse = 2131756359;

        /**
         * Highest value in the table, 2131756360. Integer.MAX_VALUE is 2147483647, so 15727287
         * more values would still fit in an int. This field closes the sequence that starts with A
         * at 2131755008.
         */
        public static final int zwei_Wochen = 2131756360;

    }
}
