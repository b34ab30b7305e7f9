# Stand-in server for every host the app calls (stubs/hosts maps them all to 127.0.0.1): HTTP on
# 127.0.0.1:80 and HTTPS on 127.0.0.1:443, one handler. SOAP POSTs to *.asmx go by operation, *.php by
# file name, other paths by ROUTES, then stored files, then tiny HTML pages for the web-page hosts.
# GET /_rete/giu (any host) simulates a network outage, closing every other connection unanswered,
# until GET /_rete/su.
# Loads every stubs/server/*.py module (one per area) except core and server.
# Usage: python3 stubs/server/server.py --cert CERT.pem --key KEY.pem [--http 80] [--https 443]
import argparse, email.parser, email.policy, glob, importlib, os, ssl, sys, threading, time, traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qsl, unquote, urlsplit

import core


def log(line):
    sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), line))
    sys.stderr.flush()


def parse_form(ctype, body):
    """urlencoded or multipart/form-data body -> ({field: text}, {field: (filename, bytes)})."""
    params, files = {}, {}
    if ctype.startswith("application/x-www-form-urlencoded"):
        params = dict(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
    elif ctype.startswith("multipart/form-data"):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True) or b""
            if part.get_filename() is not None:
                files[name] = (part.get_filename(), data)
            else:
                params[name] = data.decode(part.get_content_charset() or "utf-8", "replace")
    return params, files


def page(host, path):
    name = os.path.splitext(path.rstrip("/").rsplit("/", 1)[-1])[0].replace("-", " ").replace("_", " ")
    title = core.escape(name.capitalize() or host)
    return "<html><head><title>%s</title></head><body><h1>%s</h1><p>%s%s</p></body></html>" % (
        title, title, core.escape(host), core.escape(path))


OUTAGE = threading.Event()


class Handler(BaseHTTPRequestHandler):
    protocol_version, timeout = "HTTP/1.1", 60

    def do_GET(self):
        self.handle_any()

    do_POST = do_PUT = do_DELETE = do_GET

    def log_message(self, *args):
        pass

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if not n:
                    while self.rfile.readline().strip():
                        pass
                    return data
                data += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def handle_any(self):
        u = urlsplit(self.path)
        path, host = unquote(u.path), (self.headers.get("Host") or "").split(":")[0].lower()
        body, op, low = self.read_body(), "", path.lower()
        if OUTAGE.is_set() and low not in ("/_rete/su", "/_rete/giu"):
            self.close_connection = True   # a network outage: the connection closes with no answer
            return
        try:
            params, files = parse_form(self.headers.get("Content-Type", ""), body)
            params = dict(parse_qsl(u.query, keep_blank_values=True), **params)
            req = SimpleNamespace(method=self.command, host=host, path=path, params=params, files=files,
                                  headers=self.headers, body=body, soap_header={})
            if low in ("/_rete/su", "/_rete/giu"):   # tests: /_rete/giu starts an outage, /_rete/su ends it
                (OUTAGE.clear if low == "/_rete/su" else OUTAGE.set)()
                reply = core.Reply("rete %s\n" % low[7:], "text/plain")
            elif low.endswith(".asmx") and self.command == "POST":
                op, reply = self.soap(req)
            else:
                fn = core.PHP.get(low.rsplit("/", 1)[-1]) if low.endswith(".php") else core.ROUTES.get(low)
                stored = core.get_file(path) if not fn and self.command == "GET" else None
                if fn:
                    reply = core.to_reply(fn(params, req))
                elif stored:
                    reply = core.Reply(*stored)
                elif self.command == "GET" and host in core.HTML_HOSTS:
                    reply = core.Reply(page(host, path), "text/html; charset=utf-8")
                else:
                    reply = core.Reply("Not found: %s%s\n" % (host, path), "text/plain", 404)
        except Exception:
            traceback.print_exc()
            reply = core.Reply(traceback.format_exc(), "text/plain", 500)
        self.send_response(reply.status)
        self.send_header("Content-Type", reply.ctype)
        self.send_header("Content-Length", str(len(reply.body)))
        self.end_headers()
        self.wfile.write(reply.body)
        log("%s %s %s %s-> %d" % (self.command, host, self.path, op + " " if op else "", reply.status))

    def soap(self, req):
        op, envns = "", core.SOAP12
        try:
            op, params, req.soap_header, ns, envns = core.parse_envelope(req.body)
            req.params.update(params)
            fn = core.SOAP.get(op)
            if not fn:
                raise core.Fault("Unknown operation: %s" % op)
            out, status = core.soap_response(op, ns, fn(params, req), envns), 200
        except core.Fault as e:
            out, status = core.soap_fault(str(e), envns), 500
        except Exception as e:
            traceback.print_exc()
            out, status = core.soap_fault("Server error: %r" % e, envns, sender=False), 500
        ctype = "text/xml" if envns == core.SOAP11 else "application/soap+xml"
        return op, core.Reply(out, ctype + "; charset=utf-8", status)


class Server(ThreadingHTTPServer):
    def handle_error(self, request, address):   # one line; clients hanging up (port probes) are silent
        if not isinstance(sys.exc_info()[1], (ssl.SSLEOFError, ConnectionError, TimeoutError)):
            log("connection error from %s: %r" % (address[0], sys.exc_info()[1]))


class TLSServer(Server):
    def finish_request(self, sock, address):   # TLS handshake in the connection's own thread
        sock.settimeout(60)
        tls = self.ctx.wrap_socket(sock, server_side=True)
        try:
            super().finish_request(tls, address)
        finally:
            tls.close()


def main():
    ap = argparse.ArgumentParser(description="Stand-in server for the app's hosts")
    ap.add_argument("--cert", required=True)
    ap.add_argument("--key", required=True)
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--http", type=int, default=80)
    ap.add_argument("--https", type=int, default=443)
    a = ap.parse_args()
    here = os.path.dirname(os.path.abspath(__file__))
    mods = [os.path.basename(f)[:-3] for f in sorted(glob.glob(os.path.join(here, "*.py")))]
    for m in mods:
        if m not in ("core", "server"):
            importlib.import_module(m)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    try:
        http, https = Server((a.bind, a.http), Handler), TLSServer((a.bind, a.https), Handler)
    except OSError as e:
        sys.exit("cannot listen on %s ports %d/%d: %s" % (a.bind, a.http, a.https, e))
    https.ctx = ctx
    threading.Thread(target=https.serve_forever, daemon=True).start()
    log("ready: http %s:%d, https %s:%d, modules %s, %d SOAP operations, %d php, %d routes" % (
        a.bind, a.http, a.bind, a.https, ", ".join(m for m in mods if m not in ("core", "server")),
        len(core.SOAP), len(core.PHP), len(core.ROUTES)))
    http.serve_forever()


if __name__ == "__main__":
    main()
