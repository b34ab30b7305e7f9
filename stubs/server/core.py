# Stand-in server core (stubs/server), shared by the handler modules for every host in stubs/hosts:
# registration of SOAP (.asmx operations), PHP/JSON (*.php) and other path handlers, SOAP envelope
# parsing and building, the data file stubs/data.json, in-memory state and the binary file store.
import json, mimetypes, os, threading
from xml.etree import ElementTree as ET
from xml.sax.saxutils import escape

STUBS = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
with open(os.path.join(STUBS, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)                     # one data file, a top-level key per area ("users", ...)
state, lock = {}, threading.RLock()         # what requests stored, for the server's life
SOAP, PHP, ROUTES, FILES = {}, {}, {}, {}   # operation / file name / path -> handler; path -> (bytes, type)
SOAP12, SOAP11 = "http://www.w3.org/2003/05/soap-envelope", "http://schemas.xmlsoap.org/soap/envelope/"
HTML_HOSTS = {"content.example", "portal.federation.example", "support.example", "magazine.example"}


def _register(table, key):
    def reg(fn):
        table[key] = fn
        return fn
    return reg


def soap(op):     # @soap("loginConsensi"): fn(params, req) -> content of <opResult> (see xml)
    return _register(SOAP, op)


def php(name):    # @php("login.php"): fn(params, req) -> dict/list (JSON), str (HTML), bytes or Reply
    return _register(PHP, name.lower())


def route(path):  # @route("/maps/api/place/nearbysearch/json"): any other path, same as php
    return _register(ROUTES, path.lower())


class Fault(Exception):
    """Raise in a SOAP handler to answer a SOAP Fault (HTTP 500)."""


class Reply:
    def __init__(self, body, ctype="application/json; charset=utf-8", status=200):
        self.body = body if isinstance(body, bytes) else str(body).encode("utf-8")
        self.ctype, self.status = ctype, status


def to_reply(value):
    if isinstance(value, Reply):
        return value
    if isinstance(value, bytes):
        return Reply(value, "application/octet-stream")
    if isinstance(value, str):
        return Reply(value, "text/html; charset=utf-8")
    return Reply(json.dumps(value, ensure_ascii=False))


# ---- SOAP ----
def _local(tag):
    return tag.rsplit("}", 1)[-1]


def _ns(tag):
    return tag[1:].split("}")[0] if tag.startswith("{") else ""


def _value(el):
    """Leaf -> its text ("" if none, None if xsi:nil/null); else {child local name: value}."""
    if any(_local(k) in ("nil", "null") and v == "true" for k, v in el.attrib.items()):
        return None
    if not len(el):
        return el.text or ""
    return {_local(c.tag): _value(c) for c in el}


def parse_envelope(body):
    """SOAP 1.1/1.2 request -> (operation, {param: text}, {header: value}, request namespace, envelope ns)."""
    try:
        root = ET.fromstring(body)
    except ET.ParseError as e:
        raise Fault("Malformed XML: %s" % e)
    parts = {_local(c.tag): c for c in root}
    if _local(root.tag) != "Envelope" or "Body" not in parts or not len(parts["Body"]):
        raise Fault("Not a SOAP request envelope")
    req = parts["Body"][0]
    params = _value(req)
    header = _value(parts["Header"]) if "Header" in parts else {}
    return (_local(req.tag), params if isinstance(params, dict) else {},
            header if isinstance(header, dict) else {}, _ns(req.tag), _ns(root.tag))


def xml(name, v):
    """dict -> child elements in order; list of (name, value) -> repeated elements; scalar -> text;
    None or "" -> <name/>."""
    if isinstance(v, dict):
        inner = "".join(xml(k, x) for k, x in v.items())
    elif isinstance(v, (list, tuple)):
        inner = "".join(xml(k, x) for k, x in v)
    elif isinstance(v, bool):
        inner = "true" if v else "false"
    else:
        inner = "" if v is None else escape(str(v))
    return "<%s>%s</%s>" % (name, inner, name) if inner else "<%s/>" % name


def envelope(body_xml, envns=SOAP12):
    return ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="%s" '
            'xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema">'
            '<soap:Body>%s</soap:Body></soap:Envelope>' % (envns, body_xml)).encode("utf-8")


def soap_response(op, ns, result, envns=SOAP12):
    return envelope('<%sResponse xmlns="%s">%s</%sResponse>' % (op, escape(ns), xml(op + "Result", result), op), envns)


def soap_fault(message, envns=SOAP12, sender=True):
    if envns == SOAP11:
        body = "<soap:Fault><faultcode>soap:%s</faultcode><faultstring>%s</faultstring></soap:Fault>" % (
            "Client" if sender else "Server", escape(message))
    else:
        body = ('<soap:Fault><soap:Code><soap:Value>soap:%s</soap:Value></soap:Code><soap:Reason>'
                '<soap:Text xml:lang="en">%s</soap:Text></soap:Reason></soap:Fault>' % (
                    "Sender" if sender else "Receiver", escape(message)))
    return envelope(body, envns)


# ---- binary files (images, KML): in memory, else stubs/files/<path> on disk ----
def store_file(path, data, ctype=None, host="app.example"):
    """Serve data at http://host/path (any host, by path) from now on; returns that URL."""
    path = "/" + path.lstrip("/")
    with lock:
        FILES[path] = (data, ctype or mimetypes.guess_type(path)[0] or "application/octet-stream")
    return "http://%s%s" % (host, path)


def get_file(path):
    if path in FILES:
        return FILES[path]
    disk = os.path.normpath(os.path.join(STUBS, "files", path.lstrip("/")))
    if disk.startswith(os.path.join(STUBS, "files") + os.sep) and os.path.isfile(disk):
        with open(disk, "rb") as f:
            return f.read(), mimetypes.guess_type(disk)[0] or "application/octet-stream"
    return None


def find_user(key):
    """A member (DATA["users"]) by tessera, username, idAnagrafica or email, else a non-member app user
    (DATA["utenti_app"]) by id or email. Note: the app caches a member's *username* as its "tessera"."""
    k = str(key or "").strip().lower()
    if not k:
        return None
    for u in DATA.get("users", []):
        if k in (str(u.get(f) or "").lower() for f in ("tessera", "username", "idAnagrafica", "email")):
            return u
    return next((u for u in DATA.get("utenti_app", []) if k in (str(u["id"]).lower(), u["email"].lower())), None)
