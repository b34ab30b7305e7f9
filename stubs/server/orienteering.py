# Stand-in for the orienteering hunts and "Intorno a te": SOAP elencoOrienteering and
# dettaglioOrienteering of services.example (levels 1-3), elencoOrienteeringNew and
# dettaglioOrienteering of ws.sportfed.example (social hunts, level 4), registraRisultatoTappa of
# services.example, and Google Places nearbysearch (maps.googleapis.com). Events and stages from
# stubs/data.json "orienteering", places from "places" (a place without an address has no
# vicinity, as in Google's answers); the stages each person reached are stored.
import math, time

from core import DATA, lock, route, soap, state, find_user


def done():  # (idAnagrafica, idTappa) -> (yyyy-MM-dd, HH:mm)
    return state.setdefault("tappe_raggiunte", {})


def stages(event, person):
    """The event's stages for a person: risultato 1 reached, 2 the first not reached (open), 3 locked."""
    out, opened = [], False
    for t in event["tappe"]:
        when = done().get((person, t["idTappa"]))
        r = "1" if when else "3" if opened else "2"
        opened = opened or not when
        s = dict(idTappa=t["idTappa"], descrizioneTappa=t["descrizioneTappa"], latitudine=t["latitudine"],
                 longitudine=t["longitudine"], visibile=t["visibile"], risultato=r, haRisultato=bool(when))
        if when:
            s.update(dataRisultato=when[0], oraRisultato=when[1])
        out.append(s)
    return out


def event_list(p, servizio):
    with lock:  # one level more for each stage the person reached
        level = 1 + sum(1 for (who, _) in done() if who == p.get("idAnagrafica"))
    today, items = time.strftime("%Y-%m-%d"), [("livelloAnagrafica", level)]
    for e in DATA["orienteering"]:
        if e["servizio"] == servizio and e["livelloOrienteering"] == p.get("idLivello") and (
                p.get("soloCacceInCorso") != "true" or e["dataInizio"] <= today <= e["dataFine"]):
            items.append(("orienteering", {k: v for k, v in e.items() if k not in ("servizio", "tappe")}))
    return {"elencoOrienteering": items}


@soap("elencoOrienteering")
def elenco(p, req):
    return event_list(p, "turismo")


@soap("elencoOrienteeringNew")
def elenco_new(p, req):
    return event_list(p, "sociale")


@soap("dettaglioOrienteering")
def dettaglio(p, req):
    servizio = "sociale" if req.host == "ws.sportfed.example" else "turismo"
    e = next((e for e in DATA["orienteering"] if e["servizio"] == servizio and
              e["codiceOrienteering"] == p.get("codice") and e["anno"] == p.get("anno")), None)
    with lock:
        return {"tappe": [("tappa", s) for s in stages(e, p.get("idAnagrafica"))] if e else []}


@soap("registraRisultatoTappa")
def registra(p, req):
    who, tappa = p.get("idAnagrafica"), p.get("idTappa")
    e = next((e for e in DATA["orienteering"] if any(t["idTappa"] == tappa for t in e["tappe"])), None)
    if not e or not find_user(who):
        return {"codiceErrore": "1", "messaggio": "Tappa o anagrafica non trovata."}
    with lock:
        i, s = next((i, s) for i, s in enumerate(stages(e, who)) if s["idTappa"] == tappa)
        if s["risultato"] != "2":
            return {"codiceErrore": "1", "messaggio": "Tappa già registrata." if s["risultato"] == "1"
                    else "Tappa non ancora aperta."}
        done()[(who, tappa)] = (time.strftime("%Y-%m-%d"), time.strftime("%H:%M"))
    after = e["tappe"][i + 1]["descrizioneTappa"] if i + 1 < len(e["tappe"]) else None
    return {"codiceErrore": "0", "messaggio": "Tappa registrata. " + (
        "Ora è aperta la tappa %s." % after if after else "Hai completato l'orienteering!")}


def metres(lat1, lng1, lat2, lng2):
    a = (math.sin(math.radians(lat2 - lat1) / 2) ** 2 + math.cos(math.radians(lat1)) *
         math.cos(math.radians(lat2)) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 12742000 * math.asin(math.sqrt(a))


@route("/maps/api/place/nearbysearch/json")
def nearbysearch(p, req):
    try:
        lat, lng = (float(x) for x in p.get("location", "").split(","))
        radius = float(p.get("radius") or 1000)
    except ValueError:
        return {"status": "INVALID_REQUEST", "results": []}
    near = sorted((x for x in DATA["places"] if x["type"] == p.get("type") and
                   metres(lat, lng, x["lat"], x["lng"]) <= radius), key=lambda x: metres(lat, lng, x["lat"], x["lng"]))
    return {"status": "OK" if near else "ZERO_RESULTS",
            "results": [{k: v for k, v in {"name": x["name"], "vicinity": x.get("vicinity"), "types": [x["type"]],
                         "geometry": {"location": {"lat": x["lat"], "lng": x["lng"]}}}.items() if v is not None} for x in near]}
