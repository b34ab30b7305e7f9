/*
 * Shows a consent screen built from two hard-coded Italian texts (licence conditions and privacy
 * notice) and three yes/no radio groups. Each answer is written straight into an ACache under the
 * keys privacy1, privacy2 and privacy3: an "S" entry expires after 200 days, while an "N" entry is
 * stored without a save time. The accept button reads back only privacy1. When it holds "S", the
 * button records "1" in the default SharedPreferences and opens LoginActivity; otherwise it shows
 * an error toast. Two underlined labels and two close buttons switch which of three panels is
 * visible.
 */
package it.velteno.fmi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.medialablk.easytoast.EasyToast;

import it.velteno.fmi.R;

import org.afinal.simplecache.ACache;

/**
 * Plain framework Activity holding the consent screen; all of its work is wired in onCreate
 * through anonymous listeners that share one cache instance.
 */
public class PrivacyActivity extends Activity {

    /**
     * These button fields are declared but never assigned in this class; the radio listeners
     * compare checkedId against the R.id constants instead of these references.
     */
    private RadioButton privacy1,privacy2,privacy3,privacy11,privacy22,privacy33;
    /**
     * One group per consent question. The first button of each pair (privacy1, privacy2, privacy3)
     * means yes and the doubled-digit button (privacy11, privacy22, privacy33) means no.
     */
    private RadioGroup radioPrivacy1,radioPrivacy2,radioPrivacy3;
    /**
     * The first two are the clickable underlined labels that open the full texts. The last two are
     * the views that receive those texts in onCreate.
     */
    private TextView informativa_privacy,termini_e_condizioni,testoinformativa,testoprivacy;

    /**
     * Builds the whole screen in one pass: it binds the views, attaches the radio listeners that
     * persist answers, underlines the two link labels, fills in the long texts and wires the
     * accept and panel-switching buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById call below, or those lookups would
        // return null.
        setContentView(R.layout.activity_privacy);

        // The target views for the licence and privacy texts are looked up early, but they are
        // only filled further down, after the listeners are set.
        testoinformativa = findViewById(R.id.testoinformativa);
        testoprivacy = findViewById(R.id.testoprivacy);

        // The cache is built on the application context, so it is not tied to this activity's
        // lifetime. It is declared final so the anonymous listeners below can capture it, and the
        // answers persist across launches until they expire.
        final ACache mCache = ACache.get(getApplicationContext());

        // The listener fires only when the checked button changes, so nothing is written until the
        // user taps. A group whose state was restored by the framework does not refill the cache
        // by itself.
        radioPrivacy1 = findViewById(R.id.radioPrivacy1);
        radioPrivacy1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is the RadioButton selected
                if (checkedId == R.id.privacy1) {
                    // The third argument is the save time in seconds: 60*60*24*200 = 17,280,000 s,
                    // which is 200 days. After that, getAsString on this key returns null, and the
                    // accept button then treats the user as not having consented.
                    mCache.put("privacy1", "S", 60*60*24*200);
                } else if (checkedId == R.id.privacy11) {
                    // Saving without a time means the "N" answer does not expire. A later "S"
                    // overwrites it under the same key.
                    mCache.put("privacy1", "N");
                }
            }
        });

        // This follows the same yes/no pattern as the first group, under key privacy2. No code in
        // this class reads that key.
        radioPrivacy2 = findViewById(R.id.radioPrivacy2);
        radioPrivacy2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is the RadioButton selected
                if (checkedId == R.id.privacy2) {
                    // This uses the same 200-day lifetime as privacy1 (60*60*24*200 seconds), so a
                    // yes answer here expires on the same schedule.
                    mCache.put("privacy2", "S", 60*60*24*200);
                } else if (checkedId == R.id.privacy22) {
                    // A no answer for the second question is stored without expiry, replacing any
                    // earlier "S" entry.
                    mCache.put("privacy2", "N");
                }
            }
        });

        // The third consent group works the same way, under the cache key privacy3.
        radioPrivacy3 = findViewById(R.id.radioPrivacy3);
        radioPrivacy3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is the RadioButton selected
                if (checkedId == R.id.privacy3) {

                    // Same 200-day save time as the other two yes answers, written here with
                    // spaces around the operators.
                    mCache.put("privacy3", "S", 60 * 60 * 24 * 200);
                } else if (checkedId == R.id.privacy33) {
                    // A no answer for the third question is stored without expiry.
                    mCache.put("privacy3", "N");
                }
            }
        });



        // These labels act as links. Their click handlers further down open the licence panel and
        // the privacy panel respectively.
        termini_e_condizioni = findViewById(R.id.termini_e_condizioni);
        informativa_privacy = findViewById(R.id.informativa_privacy);

        // The label's current text (normally set by the layout) is copied into a SpannableString
        // so a style span can be attached to it.
        SpannableString content = new SpannableString(termini_e_condizioni.getText());
        // The span covers index 0 to the full length with flags 0, so the whole label is
        // underlined. If the text is empty, the span is zero-width and has no visible effect.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        termini_e_condizioni.setText(content);

        // The same whole-text underline is applied to the privacy-notice label, using a separate
        // SpannableString because each label carries its own text.
        SpannableString content2 = new SpannableString(informativa_privacy.getText());
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        informativa_privacy.setText(content2);

        testoinformativa.setText("CONDIZIONI DI LICENZA D’USO DELL’APPLICAZIONE COMMISSIONE TURISTICA AES\n" +
                " Il presente accordo di licenza è un accordo tra l’utente tesserato e non tesserato, titolare di un dispositivo mobile  (nel seguito denominato “Utente”) e\u00a0Associazione Esempio con sede legale in Via Esempio 1, 00000, Città Esempio, Italia, C.F. 00000000000 e P.IVA 00000000000 (nel seguito denominata “AES” o il “Licenziante”). AES e l’Utente sono anche dette, congiuntamente, “Parti”.\n" +
                " AVVISO PER L’UTENTE – IMPORTANTE\n" +
                "L’uso da parte dell’Utente dell’Applicazione della AES (nel seguito denominata “App”) è soggetta alle presenti condizioni di licenza (nel seguito le “Condizioni”) che l’Utente è tenuto ad accettare per fruire dell’App che consente all’Utente, attraverso la sua installazione su dispositivo mobile di cui è titolare (a titolo esemplificativo smartphone/tablet), di accedere ai servizi indicati al punto (1) Concessione di Licenza. L’Utente è pregato di leggere attentamente le presenti Condizioni poiché le medesime disciplinano l’utilizzo da parte dell‘Utente dell’App della Commissione Turistica di AES. La selezione del tasto “ACCETTO” e, in ogni modo, l’operazione di scaricamento, installazione e/o utilizzo dell’App da parte dell’Utente costituisce accettazione espressa delle presenti Condizioni. Nel caso in cui l’Utente non accetti le Condizioni deve astenersi dal selezionare il tasto “ACCETTO” e dall’installare, accedere , o altrimenti usare qualsiasi parte dell’App della AES. TERMINI E CONDIZIONI DELL’USO\n" +
                "1.\u00a0\u00a0\u00a0Concessione di Licenza. Subordinatamente al rispetto da parte dell’Utente delle Condizioni, il Licenziante concede all’ Utente la licenza limitata, non sublicenziabile, personale, non esclusiva, revocabile e non trasferibile (nel seguito denominata “Licenza”) di usare la App della AES al solo scopo di accedere ai seguenti servizi: creare un percorso quando si è in viaggio - aggiungere foto o segnalazione ad un percorso - ricercare percorsi pubblicati da altri utenti che utilizzano l’app - cercare tramite localizzazione di google punti di interesse che si trovano vicino alla tua posizione come ristoranti, alberghi, meccanici, benzinai, monumenti, supermercati - visualizzare i punti di interesse tramite la fotocamera del dispositivo Android e iOS - visualizzare la propria tessera digitale - creare il proprio garage con i dati della moto quali modello, cilindrata, anno d’immatricolazione, targa - visualizzare i propri dati personali quali nome, cognome, indirizzo di residenza, indirizzo di posta elettronica, data di nascita, moto club, numero tessera - visualizzare notifiche inviate dalla Commissione Turistica della AES - visualizzare elenco eventi nazionale e/o regionale -visualizzare il programma dell’evento, il regolamento particolare e il luogo con possibilità di avviare il navigatore di google per raggiungere la destinazione - possibilità di accedere alla procedura di iscrizione all’evento.\n" +
                "L’Utente potrà utilizzare la App unicamente su un dispositivo mobile di tipo Android e iOS. I diritti d’uso concessi con la presente Licenza sono concessi in licenza e non venduti o trasferiti all’Utente. L’Utente non tesserato potrà utilizzare l’App per un periodo di prova previo registrazione.\n" +
                "2.\u00a0\u00a0\u00a0Obblighi e Divieti per l’ Utente Ferma restando la generalità della riserva dei diritti di cui all’articolo 3 è, in particolare, fatto divieto all’Utente di: (a) usare la App per fini commerciali o per fini diversi dal fine personale e da quanto espressamente consentito nelle presenti Condizioni; (b) modificare, adattare, tradurre, trasmettere, pubblicare, trascodificare, decompilare o disassemblare la App in tutto o in parte, o di altrimenti di sottoporre la App ad altri processi di analisi del suo codice e della sua struttura logica (c.d. “reverse engineering”), fatto salvo quanto espressamente previsto da norme inderogabili di legge; (c) incorporare e/o connettere l’App, in tutto o in parte, in/con altri programmi la cui licenza d’uso e/o di distribuzione sia condizionata alla rivelazione e/o distribuzione a terzi del relativo codice sorgente e/o alla concessione a terzi di diritti di modifica sugli stessi, in un modo tale da rendere anche la App soggetta a tali condizionamenti di licenza; (d) cedere, prestare, locare, noleggiare, sub–licenziare, vendere, distribuire, mettere a disposizione o altrimenti trasferire l’App in tutto o in parte, a terzi o consentirne l’uso da parte di terzi; (e) rimuovere o in qualsiasi modo cancellare l’App, qualsiasi marchio, nome commerciale, indicazione di copyright o altra notazione di riserva di diritti ivi apposta o contenuta; (f) sviluppare prodotti o applicazioni software basate sull’App o che facciano in qualsiasi modo uso degli stessi; (g) usare l’App per sviluppare o diffondere virus informatici, malware o simili applicazioni; (h) esportare l’App o parti di essa in violazione delle leggi sul controllo delle esportazioni. E’ a carico dell’Utente qualunque costo di connessione relativo al download dell’App. L’ Utente prende atto e conviene che l’App contiene informazioni segrete di AES e/o dei suoi danti causa, ivi incluse a titolo esemplificativo i relativi codici sorgente ed oggetto dell’App, qualsiasi informazione sui codici e/o sulla struttura logica dell’App e/o sulle tecniche, sulle metodologie in esso incorporate o su cui esso è basato e, fermi restando i divieti del punto (b) che precede, l’Utente si impegna a mantenere segrete e a non svelare dette informazioni e contenuti a terzi, senza il preventivo consenso scritto di AES.\n" +
                "\n" +
                "3.\u00a0\u00a0\u00a0Riserva di diritti L’App fornita all’Utente e ogni suo miglioramento, versione modificata o aggiornamento resi disponibili dal Licenziante, così come i relativi diritti d'autore e ogni altro diritto di proprietà intellettuale o industriale, sono di proprietà esclusiva del Licenziante e/o dei suoi danti causa. L’Utente dichiara e riconosce che i loghi, i simboli identificanti l’App ed i relativi diritti di marchio e di copyright sono di titolarità esclusiva del Licenziante e/o dei suoi danti causa e che l’App può contenere e/o essere contraddistinta da tali marchi e segni distintivi che sono di titolarità del Licenziante e/o dei suoi danti causa e qualsiasi uso degli stessi senza il consenso scritto del Licenziante e/o dei suoi danti causa non è consentito. L’ Utente non ottiene, a causa delle presenti Condizioni o per altra ragione, alcun diritto relativamente a tali marchi e segni distintivi. L’ Utente non acquista alcun titolo o diritto sull’App ad eccezione della Licenza espressamente concessa all’art. 1 subordinatamente al rispetto da parte dell’Utente delle Condizioni.\n" +
                "\n" +
                "4.\u00a0\u00a0\u00a0Garanzie – Responsabilità L’ App è resa disponibile e concessa in Licenza all’Utente \"nello stato in cui si trova”. Fatte salve le norme inderogabili di legge, il Licenziante e/o dei suoi danti causa non danno nessuna garanzia sull’App, espressamente escludono tutte le garanzie, implicite ed esplicite e declinano qualsiasi responsabilità verso l’Utente e/o terzi per danni diretti, indiretti o di qualsiasi altra natura, comunque originati o derivati dall’App dal suo uso o dal mancato uso. L’Utente si assume ogni responsabilità per i danni diretti e indiretti, anche a terzi, che dovessero derivare a AES dall\'uso illegale che l’Utente stesso faccia dell’App.\n" +
                "\n" +
                "5.\u00a0\u00a0\u00a0Manleva L’Utente accetta di manlevare e di tenere indenne AES e le sue controllate e collegate, i relativi dirigenti e dipendenti da qualsiasi pretesa di danno o contestazione dovesse essere avanzata nei loro confronti da terzi a causa dell’utilizzo dell’App da parte dell’Utente per finalità diverse da quelle consentite con la presente licenza e in violazione di qualunque norma di legge.\n" +
                "\n" +
                "6.\u00a0\u00a0\u00a0Durata – Recesso La presente Licenza decorre dalla data in cui l’Utente installa la App sul dispositivo mobile di cui è titolare accettando espressamente le Condizioni e resterà in vigore fino alla sua risoluzione, cessazione e/o recesso. L’Utente potrà recedere dal presente contratto in qualsiasi momento interrompendo l’uso dell’App e disinstallando l’App fermo restando che tutte le clausole applicabili di questo contratto sopravvivranno alla risoluzione o al recesso. Alla cessazione della Licenza per qualsiasi causa intervenuta, l’ Utente dovrà astenersi da qualsiasi ulteriore utilizzo dell’App e dovrà prontamente distruggere tutte le copie complete o parziali dell’App in suo possesso o controllo. Le clausole relative alla Riserva dei diritti, Riservatezza, Limitazione di responsabilità e Legge applicabile sopravvivranno alla cessazione per qualsiasi causa, della presente Licenza. Resta ferma la facoltà per il Licenziante di recedere dal presente contratto a mezzo comunicazione scritta, anche via e–mail, da inviare all\'altra Parte con almeno 15 giorni di preavviso.\n" +
                "\n" +
                "7.\u00a0\u00a0\u00a0Clausola Risolutiva Espressa La presente Licenza dovrà considerarsi automaticamente risolta di diritto, ai sensi dell’articolo 1456 c.c., in caso di inadempimento anche di una soltanto delle obbligazioni contenute negli artt. 2 (Obblighi e Divieti per l’Utente), 3 (Riserva di diritti), 8 (Cessione), fatto comunque salvo il diritto del Licenziante al risarcimento del danno ed ad ogni altro rimedio di legge, ivi incluso il diritto del Licenziante di sospendere il funzionamento dell’App in caso di tali inadempienze.\n" +
                "\n" +
                "8.\u00a0\u00a0\u00a0Cessione L’Utente prende atto che né la presente Licenza né alcuno dei suoi diritti e/o obblighi stabiliti dalle Condizioni, può essere ceduto a terzi senza il preventivo consenso scritto del Licenziante\n" +
                "\n" +
                "9.\u00a0\u00a0\u00a0Trattamento dei dati personali ai sensi del Regolamento 2016/679/UE\n" +
                " \n" +
                "I dati personali dell’Utente utilizzatore dell’App saranno trattati da AES, in qualità di Titolare del trattamento, nel rispetto del Regolamento 2016/679/UE (c.d. “Codice Privacy”) e sue successive modifiche e integrazioni con le modalità e per le finalità indicate nell\'Informativa Privacy fornita in allegato alla presente Licenza.\n" +
                "10.\u00a0\u00a0\u00a0Variazioni Salvo che non sia diversamente stabilito da AES e anticipatamente comunicato all’Utente, la presente Licenza deve intendersi a titolo gratuito. AES si riserva il diritto di variare in qualsiasi momento le presenti condizioni di Licenza e s’impegna a dare notizia all’Utente delle suddette modifiche con indicazione della data di efficacia delle modifiche stesse. Tale data dovrà essere successiva di almeno 30 gg. rispetto a quella della comunicazione di AES. Qualora l’Utente non ritenga di accettare le modifiche comunicate avrà facoltà di recedere dalla presente Licenza mediante disinstallazione dell’App prima della data di efficacia delle modifiche.\n" +
                "11.\u00a0\u00a0\u00a0Foro Competente Per qualsiasi controversia riguardante il presente contratto è competente il Foro della località di residenza o di domicilio dell’Utente ubicato in territorio italiano. Le presenti Condizioni sono regolate dalla legge italiana.\n" +
                "Ai sensi e per gli effetti di cui agli articoli. 1341 e 1342 c.c., l’Utente approva specificatamente le seguenti clausole: Art. 2 “Obblighi e divieti per l’Utente”, Art. 3 Riserva di diritti ; Art. 4 “Garanzie e Responsabilità”, Art. 5 Manleva , Art. 7 “Clausola Risolutiva Espressa., Art. 8 Cessione.\n");

        // The privacy notice is built the same way. Its last sentence is the consent statement
        // that the first radio group answers, which is the only answer the accept button checks.
        testoprivacy.setText("Codice Privacy " + "Informativa" +
                " ai sensi della normativa sulla protezione dei dati personali\n" +
                " Ai sensi del Regolamento 2016/679/UE (Regolamento generale sulla protezione dei dati – di seguito GDPR), la Associazione Esempio, nel seguito AES, Le fornisce l’Informativa riguardante il trattamento dei Suoi dati personali in relazione all’Applicazione della Commissione Turistica (di seguito “App”). In conformità all’art.2 quinquies del D.lgs. 196/2003 per come modificato dall’art. 2 del D.Lgs. 101 del 10/08/2018, sono esclusi dal trattamento i minori di anni 14 ai quali è vietato l’utilizzo dell’App di cui successivo punto 1 lettera (a).\n" +
                "\n" +
                "\n" +
                "1)\u00a0Finalità per le quali il trattamento dei dati dell’utente è necessario e relativa base giuridica I dati personali richiesti all’utente per la registrazione e l’utilizzo dell’App quali nome, cognome, numero tessera, data di nascita e indirizzo di posta elettronica, saranno trattati da AES per le seguenti finalità:\n" +
                "a)\u00a0utilizzo dei servizi dell’App tra cui: creare un percorso quando si è in viaggio - aggiungere foto o segnalazione ad un percorso - ricercare percorsi pubblicati da altri utenti che utilizzano l’app - cercare tramite localizzazione di google punti di interesse che si trovano vicino alla tua posizione come ristoranti, alberghi, meccanici, benzinai, monumenti, supermercati - visualizzare i punti di interesse tramite la fotocamera del dispositivo Android e iOS - visualizzare la propria tessera digitale - creare il proprio garage con i dati della moto quali modello, cilindrata, anno d’immatricolazione, targa - visualizzare i propri dati personali quali nome, cognome, indirizzo di residenza, indirizzo di posta elettronica, data di nascita, moto club, numero tessera - visualizzare notifiche inviate dalla Commissione Turistica della AES - visualizzare elenco eventi nazionale e/o regionale -visualizzare il programma dell’evento, il regolamento particolare e il luogo con possibilità di avviare il navigatore di google per raggiungere la destinazione - possibilità di accedere alla procedura di iscrizione all’evento \n" +
                "b)\u00a0invio di materiale pubblicitario, informativo e di comunicazioni commerciali da parte della AES. Oltre che per le finalità sopra descritte, i Suoi dati personali potranno essere trattati da AES per far valere o difendere un proprio diritto in sede giudiziaria, nonché per adempiere agli obblighi previsti da leggi, regolamenti o normative comunitarie e nazionali. Il conferimento dei dati è necessario per il conseguimento delle finalità di cui sopra; il loro mancato, parziale o inesatto conferimento potrebbe avere come conseguenza l’impossibilità di erogare l’App richiesta. " +
                "2)\u00a0Conservazione dei dati personali AES conserverà i Suoi dati personali, inclusi quelli relativi ai log di tracciamento degli accessi e delle attività per un periodo di tempo non superiore al conseguimento delle finalità per le quali sono raccolti o successivamente trattati, nonché per il periodo previsto per legge a fini amministrativi, di gestione di eventuali reclami, contenziosi o procedimenti penali." +
                "3)\u00a0Finalità ulteriori del trattamento perseguibili previo consenso Nel caso in cui Lei esprima il Suo consenso al momento della attivazione dell’App o successivamente e solo se abilita la localizzazione sul Suo dispositivo Android e iOS (utilizzando il GPS e il Bluetooth, ove disponibili, insieme a informazioni sulle posizioni di hotspot Wi-Fi e all’ubicazione di stazioni radio della rete cellulare per determinare la posizione approssimativa dei Suoi dispositivi) i suddetti dati di localizzazione saranno utilizzati per i servizi offerti dall’App di cui al precedente punto 1) lettera (a). Il servizio utilizzato dall’App per localizzare i dispositivi è di Google LLC di cui  potrà leggere le relative privacy policy all’indirizzo https://policies.google.com/privacy " +
                "4)\u00a0Revoca del consenso Il rilascio dei Suoi dati e del Suo consenso al loro uso per le finalità di trattamento di cui al precedente punto\u00a03)\u00a0è facoltativo, tuttavia necessario all’utilizzo dei servizi di localizzazione offerti dall’App. Lei potrà comunque verificare e revocare l’eventuale consenso fornito per tali finalità in qualsiasi momento: accedendo alla sezione Privacy dell’App e disabilitando la localizzazione per l’App direttamente dalle impostazioni del Suo dispositivo. Lei ha altresì il diritto di opporsi in parte al trattamento dei suoi dati di cui al punto 1) lettera (b) per finalità di invio di materiale pubblicitario, informativo e di comunicazioni commerciali da parte della AES (tramite modalità automatizzate o tradizionali di contatto). A seguito di eventuale diniego o revoca dei citati consensi, AES tratterà i Suoi dati per le sole finalità indicate al precedente punto\u00a01) lettera (a). " +
                "5)\u00a0Modalità e logica del trattamento Il trattamento dei dati sarà effettuato manualmente e/o attraverso strumenti informatici e telematici, con logiche di organizzazione ed elaborazione dei dati, correlate alle finalità sopra indicate e, comunque, in modo da garantirne la sicurezza e la riservatezza dei dati. In particolare le categorie di dati personali e di localizzazione dei dispositivi saranno trattate e memorizzate in remoto sui sistemi di back-end della AES e del Responsabile del trattamento in base all’utilizzo delle corrispondenti funzionalità sull’App. " +
                "6)\u00a0Titolare, Responsabile del trattamento dei dati, Responsabile della Protezione dei dati e categorie di persone autorizzate al trattamento dei dati in AES Il Titolare del trattamento dei Suoi dati personali è Associazione Esempio con sede legale in Via Esempio 1, 00000, Città Esempio, Italia, C.F. 00000000000 e P.IVA 00000000000. AES ha nominato il RPD (Responsabile della Protezione dei Dati) contattabile inviando una e-mail al seguente indirizzo: privacy@associazione.example I Suoi dati personali saranno trattati dagli incaricati della Commissione Turistica di AES proprietaria dell’App nonché dal Responsabile del trattamento dei dati che ha realizzato e gestisce l’App Gli incaricati della AES sono stati autorizzati al trattamento dei dati personali ed hanno ricevuto, al riguardo, adeguate istruzioni operative. " +
                "7)\u00a0Diritto di accesso ai dati personali ed altri diritti Lei ha diritto di accedere in ogni momento ai dati che la riguardano di cui al punto 1) lettera (a) e di esercitare gli altri diritti previsti (es. chiedere l’origine dei dati, la rettifica dei dati inesatti o incompleti, la limitazione del trattamento, la cancellazione o l’oblio, la portabilità dei dati, opporsi al loro utilizzo per motivi legittimi), contattando il RPD al seguente indirizzo: privacy@associazione.example . Infine, Lei ha il diritto di proporre un reclamo al Garante per la protezione dei dati personali.\n" +
                "\n" +
                "\n" +
                "Letta l'informativa che precede, acconsento al trattamento dei miei dati personali, per l’utilizzo dei servizi offerti dall’App della AES (punto 1 lettera (a) )\n"
        );

        // Consent gate: this is the only path in this class to LoginActivity, and it depends only
        // on the cache entry for privacy1.
        findViewById(R.id.accetta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAsString returns null when the key was never written or its save time has
                // passed. This null check comes first so the equalsIgnoreCase call on the next
                // line cannot throw.
                if(mCache.getAsString("privacy1")!=null) {
                    // The comparison ignores case, so "s" would also pass. An "N" entry, or any
                    // other value, falls through to the error toast.
                    if (mCache.getAsString("privacy1").equalsIgnoreCase("S")){
                        // The consent is also copied into the default SharedPreferences. That
                        // store has no expiry, unlike the cache entry it mirrors.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // The flag is stored as the string "1", not as a boolean, so any reader
                        // must fetch it with getString under the same key privacy1.
                        editor.putString("privacy1", "1");
                        // apply() writes asynchronously and does not report failure. The next
                        // activity is started without waiting for the write to finish.
                        editor.apply();

                        // The intent is built from the application context but started from this
                        // activity, so no new-task flag is needed.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);

                    } else {

                        // The toast text asks the user to tap the privacy notice and give consent.
                        // This branch is reached when privacy1 holds a value other than "S", for
                        // example after the user picks the no button.
                        EasyToast.error(PrivacyActivity.this, "Per accedere all'applicazione devi prima cliccare e prestare il tuo consenso all'Informativa della Privacy.\n");


                    }

                } else {
                    // The same message is shown when no privacy1 entry exists at all, for example
                    // on first launch, or 200 days after a yes answer was saved.
                    EasyToast.error(PrivacyActivity.this, "Per accedere all'applicazione devi prima cliccare e prestare il tuo consenso all'Informativa della Privacy.\n");

                }
            }

        });

        // Each of the four panel handlers below sets all three containers (testitermini,
        // linearinformativa, linearprivacy) explicitly. Exactly one panel is visible after any
        // click, whatever the order of taps.
        findViewById(R.id.termini_e_condizioni).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE, not INVISIBLE, is used so the hidden panel gives up its layout space to
                // the panel being shown.
                findViewById(R.id.testitermini).setVisibility(View.GONE);
                findViewById(R.id.linearinformativa).setVisibility(View.VISIBLE);
                findViewById(R.id.linearprivacy).setVisibility(View.GONE);

            }
        });
        // Shows the privacy-notice panel and hides the other two, mirroring the licence handler
        // above with the roles swapped.
        findViewById(R.id.informativa_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.testitermini).setVisibility(View.GONE);
                findViewById(R.id.linearinformativa).setVisibility(View.GONE);
                findViewById(R.id.linearprivacy).setVisibility(View.VISIBLE);

            }
        });

        // Closing the licence panel returns to the default view, in which only testitermini is
        // visible.
        findViewById(R.id.chiudi_privacy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.testitermini).setVisibility(View.VISIBLE);
                findViewById(R.id.linearinformativa).setVisibility(View.GONE);
                findViewById(R.id.linearprivacy).setVisibility(View.GONE);

            }
        });


        // The privacy panel's close button does exactly the same as chiudi_privacy1: both detail
        // panels are hidden and the main consent view is shown again.
        findViewById(R.id.chiudi_privacy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.testitermini).setVisibility(View.VISIBLE);
                findViewById(R.id.linearinformativa).setVisibility(View.GONE);
                findViewById(R.id.linearprivacy).setVisibility(View.GONE);

            }
        });


    }

}
