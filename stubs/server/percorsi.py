# Stand-in for the routes calls of backend.example / app.example (ws_fmi): lista_percorsi_totali.php,
# ricerca_percorsi.php, aggiungi_percorso.php, aggiungi_punto_percorso.php and
# caricamento_foto_percorso.php, and each route's KML (its path and photos) at its "klm" address.
# Routes come from stubs/data.json ("percorsi") and from what requests stored (the list is refused as
# text to a session whose member refused the localisation consent at login); an uploaded photo also
# goes into state["foto_utente"][<person key>], the photos lista_foto_utente.php lists.
import base64, binascii, copy
from xml.sax.saxutils import escape

from core import DATA, Reply, find_user, lock, php, state, store_file

KML = "/ws_fmi/kml/%s.kml"


def percorsi():
    return state.setdefault("percorsi", copy.deepcopy(DATA.get("percorsi", [])))


def trova(id_percorso):
    return next((r for r in percorsi() if str(r["id"]) == str(id_percorso or "").strip()), None)


def pubblica(r):
    """(Re)writes the route's KML: its path from the points, a placemark per photo."""
    coord = lambda lat, lng: "%s,%s,0" % (lng, lat)
    foto = "".join("<Placemark><name>%s</name><description>Foto del percorso</description><Point><coordinates>"
                   "%s</coordinates></Point></Placemark>" % (escape(f["testo"] or "Foto"), coord(f["lat"], f["lng"]))
                   for f in r.get("foto", []))
    kml = ('<?xml version="1.0" encoding="UTF-8"?><kml xmlns="http://www.opengis.net/kml/2.2"><Document>'
           '<name>%s</name><Placemark><name>%s</name><LineString><coordinates>%s</coordinates></LineString>'
           '</Placemark>%s</Document></kml>') % (escape(r["nome_percorso"]), escape(r["nome_percorso"]),
                                                 " ".join(coord(*p) for p in r["punti"]), foto)
    return store_file(KML % r["id"], kml.encode("utf-8"), "application/vnd.google-earth.kml+xml",
                      host="backend.example")


def riga(r):
    return {"id": str(r["id"]), "nome_percorso": r["nome_percorso"], "nome_autore": r["nome_autore"],
            "visibile": r["visibile"], "klm": "http://backend.example" + KML % r["id"]}


def numero(v):
    try:
        return float(v)
    except (TypeError, ValueError):
        return None


with lock:
    for r in percorsi():
        pubblica(r)


@php("lista_percorsi_totali.php")
def lista(p, req):
    with lock:
        if state.get("sessione", {}).get("localizzazione") == "N":   # the member refused localisation
            return Reply("Consenso alla localizzazione non prestato.", "text/html; charset=utf-8")
        return [riga(r) for r in percorsi() if r["visibile"] == "1"]


@php("ricerca_percorsi.php")
def ricerca(p, req):
    parola = (p.get("parola") or "").strip().lower()
    if not parola:
        return Reply("Parola di ricerca mancante.", "text/plain; charset=utf-8", 400)
    with lock:
        return [riga(r) for r in percorsi() if r["visibile"] == "1" and parola in r["nome_percorso"].lower()]


@php("aggiungi_percorso.php")
def aggiungi(p, req):
    nome, utente = (p.get("nome_percorso") or "").strip(), find_user(p.get("numero_tessera"))
    if not nome:
        return {"code": "400", "message": "Nome del percorso mancante."}
    if not utente:
        return {"code": "401", "message": "Utente non riconosciuto."}
    with lock:
        r = {"id": str(max([int(x["id"]) for x in percorsi()] + [0]) + 1), "nome_percorso": nome,
             "nome_autore": (p.get("username") or "").strip() or "%s %s" % (utente["nome"], utente["cognome"]),
             "numero_tessera": p.get("numero_tessera"), "visibile": "1" if p.get("visibile") == "1" else "0",
             "punti": [], "foto": []}
        percorsi().append(r)
        pubblica(r)
        return {"code": "200", "percorso": riga(r)}


@php("aggiungi_punto_percorso.php")
def aggiungi_punto(p, req):
    lat, lng = numero(p.get("lat")), numero(p.get("lng"))
    with lock:
        r = trova(p.get("id_percorso"))
        if not r:
            return {"code": "404", "message": "Percorso non trovato."}
        if lat is None or lng is None:
            return {"code": "400", "message": "Posizione non valida."}
        r["punti"].append([lat, lng])
        pubblica(r)
        return {"code": "200", "message": "Posizione aggiunta.", "punti": len(r["punti"])}


@php("caricamento_foto_percorso.php")
def caricamento_foto(p, req):
    lat, lng, utente = numero(p.get("lat")), numero(p.get("lng")), find_user(p.get("numero_tessera"))
    try:
        ok = len(base64.b64decode(p.get("foto") or "", validate=True)) > 0
    except (binascii.Error, ValueError):
        ok = False
    with lock:
        r = trova(p.get("id_percorso"))
        error = ("Percorso non trovato." if not r else "Utente non riconosciuto." if not utente else
                 "Foto mancante o non valida." if not ok else
                 "Posizione non valida." if lat is None or lng is None else None)
        if error:
            return {"code": "400", "message": error}
        foto = {"foto": p["foto"], "testo": p.get("testo") or "", "lat": str(lat), "lng": str(lng)}
        r["foto"].append({"testo": foto["testo"], "lat": lat, "lng": lng})
        chiave = str(utente.get("idAnagrafica") or utente.get("id"))
        state.setdefault("foto_utente", {}).setdefault(chiave, []).append(foto)
        pubblica(r)
        return {"code": "200", "message": "Foto caricata."}
