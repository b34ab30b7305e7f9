# Stand-in for the profile calls: SOAP tesseraDigitale of soap.example (/ws/Tesseramento) with the card
# images it names, and the app.example PHP calls caricamento_foto_moto.php, lista_moto_utente.php and
# lista_foto_utente.php. Answers from stubs/data.json ("users", "tessere", "moto_utente",
# "foto_utente") and what requests stored: state["moto_utente"] and state["foto_utente"], each
# {idAnagrafica or app id: [dicts as the list calls return them]}, seeded from the data file here.
import base64, binascii, hashlib, json, struct, zlib

from core import DATA, Fault, Reply, find_user, lock, php, soap, state, store_file


def png(w, h, px):
    """A w x h RGB PNG; px(x, y) -> (r, g, b)."""
    raw = b"".join(b"\0" + bytes(c for x in range(w) for c in px(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def rgb(hexa):
    return tuple(int(hexa[i:i + 2], 16) for i in (0, 2, 4))


def photo(colour):
    """A small "photo" as Base64: sky over ground of the given colour."""
    sky, ground = (135, 190, 235), rgb(colour)
    return base64.b64encode(png(64, 48, lambda x, y: sky if y < 20 else ground)).decode()


def key(user):
    return user.get("idAnagrafica") or user.get("id")


def seed(name, fields):
    """state[name] from DATA[name]: the listed fields, "colore" made into the Base64 "foto"."""
    with lock:
        store = state.setdefault(name, {})
        for k, items in DATA.get(name, {}).items():
            if k.startswith("_"):
                continue
            store.setdefault(k, [])[:0] = [dict({f: i[f] for f in fields}, foto=photo(i["colore"])) for i in items]


seed("moto_utente", ("modello", "motore", "dimensioni", "targa"))
seed("foto_utente", ("testo", "lat", "lng"))


def owned(name, numero_tessera):
    user = find_user(numero_tessera)
    with lock:
        return list(state[name].get(key(user), [])) if user else []


# ---- digital card ----
def card_images(numero, anno):
    bits = hashlib.sha256(("%s/%s" % (numero, anno)).encode()).digest()
    blu, giallo, nero, bianco = (13, 59, 122), (245, 196, 0), (0, 0, 0), (255, 255, 255)
    sfondo = png(170, 107, lambda x, y: giallo if 78 <= y < 86 else blu)
    # barcode: each digit as four bars, wide for a set bit; QR-like 21x21 pattern from the number's hash
    bars = "".join("".join("110" if int(d) >> b & 1 else "10" for b in range(4)) + "0" for d in numero)
    barre = png(len(bars) * 2, 30, lambda x, y: nero if bars[x // 2] == "1" else bianco)

    def qr(x, y):
        i, j = x // 4, y // 4
        for fi, fj in ((0, 0), (14, 0), (0, 14)):
            if fi <= i < fi + 7 and fj <= j < fj + 7:
                d = max(abs(i - fi - 3), abs(j - fj - 3))
                return nero if d in (0, 1, 3) else bianco
        n = j * 21 + i
        return nero if bits[n // 8 % 32] >> (n % 8) & 1 else bianco
    base = "/tessera_digitale/%s_%s_" % (numero, anno)
    return {"immagineSfondo": store_file(base + "sfondo.png", sfondo),
            "qrCode": store_file(base + "qrcode.png", png(84, 84, qr)),
            "codiceBarre": store_file(base + "barre.png", barre)}


@soap("tesseraDigitale")
def tessera_digitale(p, req):
    anno = (p.get("anno") or "").strip()
    m = next((u for u in DATA["users"] if u["idAnagrafica"] == (p.get("idAnagrafica") or "").strip()), None)
    t = DATA.get("tessere", {}).get(m["idAnagrafica"]) if m else None
    if not t or not anno.isdigit():
        raise Fault("Nessuna tessera per l'anagrafica e l'anno indicati.")
    card = dict(numeroTessera=m["tessera"], tipoTessera=t["tipoTessera"], nome=m["nome"], cognome=m["cognome"],
                dataNascita=m["dataNascita"], comuneNascita=m["comuneNascita"], motoClub=m["descrizioneMotoClub"],
                regione=t["regione"], dataInizioValidita="%s-%s" % (anno, t["rilascio"]),
                oraInizioValidita=t["ora"],
                # no medical certificate on record: the service's empty date
                dataScadenzaCertificato="%s-%s" % (anno, t["certificato"]) if t["certificato"] else "1900-01-01")
    card.update(card_images(m["tessera"], anno))
    return {"tessera": card}


# ---- garage ----
def error(text):   # a refused upload: HTTP 400 with a JSON body
    return Reply(json.dumps({"code": "400", "message": "Errore: %s" % text}, ensure_ascii=False), status=400)


@php("caricamento_foto_moto.php")
def caricamento_foto_moto(p, req):
    user = find_user(p.get("tessera"))
    fields = {f: (p.get(f) or "").strip() for f in ("modello", "motore", "dimensioni", "targa")}
    try:
        image = base64.b64decode(p.get("foto") or "", validate=True)
    except (binascii.Error, ValueError):
        image = b""
    if not user:
        return error("utente non trovato.")
    if not fields["modello"] or not fields["targa"]:
        return error("modello e targa sono obbligatori.")
    if not image.startswith((b"\xff\xd8", b"\x89PNG")):
        return error("la foto non è un'immagine.")
    targa = fields["targa"].upper().replace(" ", "")
    with lock:
        if any(m["targa"].upper().replace(" ", "") == targa for ms in state["moto_utente"].values() for m in ms):
            return error("la targa %s è già registrata." % fields["targa"])
        state["moto_utente"].setdefault(key(user), []).append(dict(fields, foto=p["foto"]))
    return {"code": "200", "message": "Moto inserita."}


@php("lista_moto_utente.php")
def lista_moto_utente(p, req):
    return owned("moto_utente", p.get("numero_tessera"))


# ---- added photos (the routes add theirs to the same store) ----
@php("lista_foto_utente.php")
def lista_foto_utente(p, req):
    return owned("foto_utente", p.get("numero_tessera"))
