# Stand-in for the events, social trips, communications and notifications calls: SOAP elencoCampionati
# and elencoManifestazioni (ws.example /WS/Sportiva/*.asmx), dettaglioManifestazione
# (gestioneweb.federation.example), elencoGiteSociali (soap.example /ws/turismo/gitesocialielenco.asmx),
# dettaglioGitaSociale (gestioneweb.federation.example /ws/turismo/gitesocialidettaglio.asmx), and the
# backend.example PHP calls lista_comunicazioni.php (with the images it serves) and lista_notifiche.php.
# Answers from stubs/data.json (campionati, manifestazioni, gite_sociali, comunicazioni, notifiche) and
# the session of the last login (state "sessione", stored by account.py). The events are written for
# ANNO_DATI (and the year before) and answered moved to the current year, dates and codes alike.
import datetime, re, struct, zlib

from core import DATA, Fault, Reply, lock, php, soap, state, store_file

EVENT_FIELDS = ("codiceManifestazione", "codiceMotoClubOrganizzatore", "descrizioneMotoClubOrganizzatore",
                "denominazioneManifestazione", "specialita", "dataManifestazioneDa", "dataManifestazioneA",
                "luogoManifestazione", "regioneManifestazione", "siglaProvinciaManifestazione", "itinerante",
                "idSportivaCalendario")
ANNO_DATI = 2022


def manifestazioni():
    """The data's events, each year in their codes and dates moved by the years from ANNO_DATI to now."""
    anni = datetime.date.today().year - ANNO_DATI
    sposta = lambda s: re.sub(r"\d{4}", lambda m: str(int(m.group()) + anni), s, count=1)
    return [dict(e, **{k: sposta(e[k]) for k in ("codiceManifestazione", "dataManifestazioneDa",
                                                 "dataManifestazioneA")}) for e in DATA["manifestazioni"]]


def png(rgb, n=24):
    """A square PNG of one colour (RRGGBB)."""
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    row = b"\x00" + bytes.fromhex(rgb) * n
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", n, n, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(row * n)) + chunk(b"IEND", b""))


FOTO = {c["id"]: store_file("/ws_fmi/immagini/comunicazione_%s.png" % c["id"], png(c["colore"]),
                            host="backend.example") for c in DATA["comunicazioni"]}


@soap("elencoCampionati")
def elenco_campionati(p, req):
    anno = str(p.get("anno") or "")
    used = {e["codiceCampionato"] for e in manifestazioni()
            if e["specialita"] == p.get("codiceSpecialita") and e["dataManifestazioneDa"][:4] == anno}
    return [("campionato", {k: c[k] for k in ("codiceCampionato", "descrizioneCampionato")})
            for c in DATA["campionati"] if c["codiceCampionato"] in used]


@soap("elencoManifestazioni")
def elenco_manifestazioni(p, req):
    camp = (p.get("codiceCampionato") or "").strip()
    return [("manifestazione", {k: e[k] for k in EVENT_FIELDS}) for e in manifestazioni()
            if e["specialita"] == p.get("codiceSpecialita") and e["dataManifestazioneDa"][:4] == p.get("anno")
            and e["flagLivello"] == p.get("flagLivello") and camp in ("", e["codiceCampionato"])]


def documento(e, kind):   # "" (an empty element, "anyType{}" in the app) when the event has none
    return "http://content.example/documenti/%s_%s.html" % (kind, e["codiceManifestazione"]) if e[kind] else ""


@soap("dettaglioManifestazione")
def dettaglio_manifestazione(p, req):
    e = next((e for e in manifestazioni() if e["idSportivaCalendario"] == p.get("idSportivaCalendario")), None)
    if not e:
        raise Fault("Manifestazione non trovata.")
    fields = ("codiceManifestazione", "descrizioneMotoClubOrganizzatore", "denominazioneManifestazione",
              "tipologiaManifestazione", "dataManifestazioneDa", "dataManifestazioneA", "luogoManifestazione")
    out = {k: e[k] for k in fields}
    out.update(iscritto=p.get("idAnagrafica") in e["iscritti"], regolamentoParticolare=documento(e, "regolamento"),
               programmaManifestazione=documento(e, "programma"))
    return {"manifestazione": out}


@soap("elencoGiteSociali")
def elenco_gite_sociali(p, req):
    club = (p.get("codiceMotoclub") or "").strip()
    return {"giteSocialiElenco": [("giteSociale", {k: g[k] for k in ("idGitaSociale", "descrizioneGita",
                                                                         "dataInizio", "dataFine")})
                                  for g in DATA["gite_sociali"] if club and g["codiceMotoClub"] == club]}


@soap("dettaglioGitaSociale")
def dettaglio_gita_sociale(p, req):
    g = next((g for g in DATA["gite_sociali"] if g["idGitaSociale"] == p.get("idGitaSociale")), None)
    if not g:
        raise Fault("Gita sociale non trovata.")
    return {"dettaglioGitaSociale": {"descrizioneGita": g["descrizioneGita"], "dataInizio": g["dataInizio"],
                                     "dataFine": g["dataFine"],
                                     "tappeGitaSociale": [("tappaGitaSociale", t) for t in g["tappe"]]}}


@php("lista_comunicazioni.php")
def lista_comunicazioni(p, req):
    with lock:
        tesserato = state.get("sessione", {}).get("tesserato")
    if tesserato is False:   # the last login was a non-member's: the backend answers a text, not JSON
        return Reply("Comunicazioni riservate ai tesserati.", "text/html; charset=utf-8")
    return [dict({k: c[k] for k in ("data", "titolo", "descrizione", "link")}, foto=FOTO[c["id"]])
            for c in DATA["comunicazioni"]]


@php("lista_notifiche.php")
def lista_notifiche(p, req):
    return [{k: n[k] for k in ("titolo", "descrizione")} for n in DATA["notifiche"]]
