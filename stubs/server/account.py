# Stand-in for the account calls: SOAP loginConsensi, verificaTessera, registrazioneUtente and
# recuperoPassword of portal.example (/ws/Login/*.asmx) and the backend.example PHP calls login.php and
# update_user_login.php. Answers from stubs/data.json ("users" = members, "utenti_app" = non-members)
# and what requests stored: registered accounts (written into the member's record), consents.
from core import DATA, lock, php, soap, state

LOGIN_FIELDS = ("username", "profilo", "cognome", "nome", "dataNascita", "comuneNascita", "tessera",
                "idAnagrafica", "utenzaLimitata", "codiceMotoClub", "descrizioneMotoClub", "email")
CONSENTS = ("aggiornaConsesi", "serviziApp", "localizzazione", "materialePubblicitario")


def same(a, b):
    return str(a or "").strip().lower() == str(b or "").strip().lower()


def member(test):
    return next((m for m in DATA["users"] if test(m)), None)


def by_card(p):
    return member(lambda m: same(m["tessera"], p.get("tessera")))


def mask(addr):
    name, _, domain = (addr or "").partition("@")
    return name[:1] + "***@" + domain


@soap("loginConsensi")
def login_consensi(p, req):
    with lock:
        m = member(lambda m: m.get("username") and same(m["username"], p.get("username")))
        if not m or not m.get("password") or m["password"] != p.get("password"):
            return {"utente": {"codiceErrore": "1", "messaggioErrore": "Username o password errati."}}
        state["sessione"] = {"tesserato": True, "localizzazione": p.get("localizzazione")}
        state.setdefault("consents", {})[m["idAnagrafica"]] = {k: p.get(k) for k in CONSENTS}
        user = {k: m.get(k) for k in LOGIN_FIELDS}
    return {"utente": dict(codiceErrore="0", messaggioErrore="Login effettuato.",
                           descrizioneUtente="%s %s" % (m["nome"], m["cognome"]),
                           motoClub=m["descrizioneMotoClub"], **user)}


@soap("verificaTessera")
def verifica_tessera(p, req):
    with lock:
        m = by_card(p)
        if not m:
            return {"messaggioErrore": "Tessera non trovata."}
        if not same(m["codiceFiscale"], p.get("codiceFiscale")):
            return {"messaggioErrore": "Il codice fiscale non corrisponde alla tessera indicata."}
        if m.get("username"):
            return {"messaggioErrore": "Per questa tessera esiste già un account: usa Recupera credenziali."}
        proposed = ("%s.%s" % (m["nome"], m["cognome"])).lower().replace(" ", "")
        return {"idAnagrafica": m["idAnagrafica"], "tipologiaAnagrafica": m["tipologiaAnagrafica"],
                "username": proposed, "email": m["email"], "nome": m["nome"], "cognome": m["cognome"]}


@soap("registrazioneUtente")
def registrazione_utente(p, req):
    username, password = (p.get("username") or "").strip(), p.get("password") or ""
    with lock:
        m = member(lambda m: same(m["idAnagrafica"], p.get("idAnagrafica")))
        error = ("Anagrafica non trovata." if not m else
                 "Per questa anagrafica esiste già un account." if m.get("username") else
                 "Username non indicato." if not username else
                 "Username già in uso." if member(lambda o: same(o.get("username"), username)) else
                 "Password non indicata." if not password.strip() else None)
        if error:
            return {"messaggioErrore": error}
        m.update(username=username, password=password, email=(p.get("email") or "").strip() or m["email"])
    return {"messaggio": "Registrazione completata."}


@soap("recuperoPassword")
def recupero_password(p, req):
    with lock:
        m = by_card(p)
        if not m or not same(m["codiceFiscale"], p.get("codiceFiscale")):
            return {"messaggio": "Nessun tesserato corrisponde alla tessera e al codice fiscale indicati."}
        if not m.get("username"):
            return {"messaggio": "Per questa tessera non esiste ancora un account: usa Registrati."}
        state.setdefault("mails", []).append({"to": m["email"], "username": m["username"]})
    return {"messaggio": "Le credenziali sono state inviate all'indirizzo %s." % mask(m["email"])}


@php("login.php")
def login_app(p, req):
    u = next((u for u in DATA["utenti_app"]
              if same(u["email"], p.get("email")) and u["password"] == p.get("password")), None)
    if not u:
        return {"utente": {"code": "401", "message": "Email o password errati."}}
    with lock:
        state["sessione"] = {"tesserato": False}   # the last login is the session the backend answers
    return {"utente": {"code": "200", "message": "Login effettuato.", "id": u["id"], "nome": u["nome"],
                       "cognome": u["cognome"], "data_di_nascita": u["data_di_nascita"]}}


@php("update_user_login.php")
def update_user_login(p, req):
    card = (p.get("n_t") or "").strip()
    if card in ("", "null"):
        return {"code": "400", "message": "Numero tessera mancante."}
    with lock:
        state.setdefault("consents_app", {})[card] = {k: p.get(k) for k in
                                                      ("username", "privacy_1", "privacy_2", "privacy_3")}
    return {"code": "200"}
