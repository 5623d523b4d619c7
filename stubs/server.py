# Stand-in for the magazine's web API (replacement server used by the tests
# and the README's run command); not the real service.
#
# The app reaches it as an HTTP proxy, so request lines may hold absolute URIs.
# Routing uses the last path segment, whatever the host.
# https:// requests arrive as CONNECT tunnels and are served over TLS.
# Usage: python3 server.py [port [tls-folder]]   (port else env STUB_PORT, else 8089)

import base64
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

IMAGE_SUFFIXES = (".png", ".jpg", ".jpeg", ".gif")
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)  # main() loads the certificate that run.sh makes
MAX_REQUESTS = 5000

lock = threading.Lock()
registrations = []
wishes = []
requests_seen = []


def b64(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


def to_int(value, default):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def encode_post(post):
    return {
        "id": post["id"],
        "title": b64(post["title"]),
        "content": b64(post["content"]),
        "date": post["date"],
        "post_url": b64(post["post_url"]),
        "flag": post["flag"],
        "images": [{"img_url": b64(url)} for url in post["images"]],
    }


def post_list(posts):
    return {"main": {
        "ad_link": b64(DATA["ad_link"]),
        "ad_image": b64(DATA["ad_image"]),
        "posts": [encode_post(p) for p in posts],
    }}


def postcat(params):
    posts = [p for p in DATA["posts"] if p["cat_id"] == params.get("cat_id", "")]
    start = to_int(params.get("start_limit"), 0)
    end = to_int(params.get("count"), None)
    return post_list(posts[start:end])


def topstories(params):
    return post_list(DATA["top_stories"])


def list_details(params):
    keys = ("id", "name", "designation", "description", "image", "link", "date", "flag")
    return {"birthdays": [{k: b[k] for k in keys} for b in DATA["birthdays"]]}


def register(params):
    reg_id = params.get("regId", "")
    with lock:
        if reg_id and reg_id not in registrations:
            registrations.append(reg_id)
    return {"success": "1"}


def unregister(params):
    reg_id = params.get("regId", "")
    with lock:
        if reg_id in registrations:
            registrations.remove(reg_id)
    return {"success": "1"}


def login(params):
    for user in DATA["users"]:
        if user["email"] == params.get("email") and user["password"] == params.get("password"):
            return {"success": "1", "user_id": user["user_id"], "message": "Login successful."}
    return {"success": "0", "message": "Invalid email or password."}


def send_wishes(params):
    wish = {k: params.get(k, "") for k in ("user_id", "name", "message")}
    if not all(wish.values()):
        return {"success": "0", "message": "Missing user, name or message."}
    with lock:
        wishes.append(wish)
    return {"success": "1", "message": "Your wishes have been sent."}


JSON_ENDPOINTS = {
    "postcat.php": postcat,
    "topstories.php": topstories,
    "list_details.php": list_details,
    "register.php": register,
    "unregister.php": unregister,
    "login.php": login,
    "birthday_user_description.php": send_wishes,
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_CONNECT(self):
        # https:// through the proxy: open the tunnel, then serve TLS in it with this same handler.
        self.send_response(200)
        self.end_headers()
        self.close_connection = True
        with TLS.wrap_socket(self.connection, server_side=True) as tls:
            Handler(tls, self.client_address, self.server)

    def do_GET(self):
        self.handle_request(urlsplit(self.path).query)

    def do_POST(self):
        length = to_int(self.headers.get("Content-Length"), 0)
        body = self.rfile.read(length).decode("utf-8") if length > 0 else ""
        self.handle_request(body)

    def handle_request(self, query):
        path = urlsplit(self.path).path
        name = path.rsplit("/", 1)[-1]
        params = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}

        if self.command == "GET" and path == "/_stub/state":
            with lock:
                state = {"registrations": list(registrations), "wishes": list(wishes),
                         "requests": list(requests_seen)}
            return self.send_json(state)

        if name in JSON_ENDPOINTS or name == "post_details.php":
            with lock:
                requests_seen.append({"path": path, "params": params,
                                      "tls": isinstance(self.connection, ssl.SSLSocket)})
                del requests_seen[:-MAX_REQUESTS]

        if name in JSON_ENDPOINTS:
            return self.send_json(JSON_ENDPOINTS[name](params))
        if name == "post_details.php":
            return self.post_details(params.get("id", ""))
        if name.lower().endswith(IMAGE_SUFFIXES):
            return self.send_image()
        self.send_body(404, "text/plain", b"")

    def post_details(self, post_id):
        for post in DATA["posts"] + DATA["top_stories"]:
            if post["id"] == post_id:
                return self.send_body(200, "text/plain", b64(post["content"]).encode("ascii"))
        self.send_body(404, "text/plain", b"")

    def send_image(self):
        try:
            with open(os.path.join(HERE, "image.png"), "rb") as f:
                self.send_body(200, "image/png", f.read())
        except OSError:
            self.send_body(404, "text/plain", b"")

    def send_json(self, obj):
        self.send_body(200, "application/json", json.dumps(obj).encode("utf-8"))

    def send_body(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], ConnectionError):
            super().handle_error(request, client_address)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("STUB_PORT", "8089"))
    if len(sys.argv) > 2:  # the folder holding cert.pem and key.pem
        TLS.load_cert_chain(*(os.path.join(sys.argv[2], f) for f in ("cert.pem", "key.pem")))
    server = Server(("127.0.0.1", port), Handler)
    print("stub server on 127.0.0.1:%d" % port, file=sys.stderr)
    server.serve_forever()


if __name__ == "__main__":
    main()
