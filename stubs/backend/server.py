#!/usr/bin/env python3
"""Stand-in for the app's backend API (AoApiBase's base URL, endpoints in AoApiLinks), for runs and
tests on this machine.

Every endpoint is a form-encoded POST under /api/ and is answered from the data file, which is read
again on every request (so a run can edit it, e.g. set app_status 0) and written back when a
bookmark is toggled. An endpoint named in the data's "http_errors" list answers HTTP 500 with no
data, as a failing server does. It also serves what the data's links point to: placeholder posters,
the pages of the external hosts (read by the LowCostVideo stand-in) and the video files.

    python3 stubs/backend/server.py [--port 8080] [--data stubs/backend/data.json]
"""
import argparse
import json
import os
import re
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

LOCK = threading.Lock()
DATA_FILE = None


def load():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


def save(data):
    with open(DATA_FILE, "w", encoding="utf-8") as f:
        json.dump(data, f, indent=1)


def by_id(items, item_id):
    return next(item for item in items if item["id"] == item_id)


def paged(items, page, size):
    chunk = items[(page - 1) * size:page * size] if page >= 1 else []
    return {"status": 200 if chunk else 404, "page": page, "data": chunk}


class Api:
    """Answers one request from the data; base is the address the client called."""

    def __init__(self, data, base):
        self.data, self.base = data, base

    def link(self, path):
        return self.base + path if path.startswith("/") else path

    def taxonomy(self, kind, item_id):
        return by_id(self.data[kind], item_id)

    def anime_card(self, anime):
        return {"id": anime["id"], "slug": anime["slug"], "title": anime["title"],
                "poster": self.link(anime["poster"]), "released": str(anime["released"])}

    def anime_list(self, form, keep, key=None):
        animes = [a for a in self.data["animes"] if keep(a)]
        if key:
            animes.sort(key=key)
        return paged([self.anime_card(a) for a in animes], int(form["page"]), self.data["page_size"])

    def find_episode(self, slug):
        for anime in self.data["animes"]:
            for episode in anime["episodes"]:
                if episode["slug"] == slug:
                    return anime, episode
        return None, None

    # endpoints, by name
    def status(self, form):
        return dict(self.data["app"], ads=self.data["ads"])

    def list_popular(self, form):
        return self.anime_list(form, lambda a: True, lambda a: -a["views"])

    def list_sub(self, form):
        return self.anime_list(form, lambda a: "sub" in a["languages"])

    def list_dub(self, form):
        return self.anime_list(form, lambda a: "dub" in a["languages"])

    def list_movies(self, form):
        return self.anime_list(form, lambda a: self.taxonomy("types", a["type_id"])["name"] == "Movie")

    def list_completed(self, form):
        return self.anime_list(form, lambda a: self.taxonomy("statuses", a["status_id"])["name"] == "Completed")

    def list_ongoing(self, form):
        return self.anime_list(form, lambda a: self.taxonomy("statuses", a["status_id"])["name"] == "Ongoing")

    def animes_by_type(self, form):
        return self.anime_list(form, lambda a: a["type_id"] == int(form["type_id"]))

    def animes_by_status(self, form):
        return self.anime_list(form, lambda a: a["status_id"] == int(form["status_id"]))

    def animes_by_year(self, form):
        return self.anime_list(form, lambda a: a["released"] == int(form["year"]))

    def animes_by_genre(self, form):
        return self.anime_list(form, lambda a: int(form["genre_id"]) in a["genre_ids"])

    def latest_episodes(self, form):
        items = []
        for slug in self.data["latest"]:
            anime, episode = self.find_episode(slug)
            genres = ", ".join(self.taxonomy("genres", g)["name"] for g in anime["genre_ids"])
            items.append({"id": episode["id"], "slug": slug, "anime_id": anime["id"], "anime_slug": anime["slug"],
                          "title": anime["title"], "poster": self.link(anime["poster"]), "genres": genres,
                          "ep_number": episode["number"]})
        return paged(items, int(form["page"]), self.data["page_size"])

    def search(self, form):
        keyword = form.get("keyword", "").strip().lower()
        hits = [a for a in self.data["animes"]
                if keyword and (keyword in a["title"].lower() or keyword in a["other_names"].lower())]
        size, page = self.data["page_size"], int(form["page"])
        data = [{"poster": self.link(a["poster"]), "title": a["title"], "slug": a["slug"], "released": str(a["released"])}
                for a in hits[(page - 1) * size:page * size]]
        return {"status": 200 if hits else 404, "current_page": page, "total_pages": -(-len(hits) // size), "data": data}

    def anime(self, form):
        anime = next((a for a in self.data["animes"] if a["slug"] == form.get("slug")), None)
        if anime is None:
            return {"status": 404}
        info = {key: anime[key] for key in ("id", "released", "slug", "title", "story", "other_names")}
        info.update(poster=self.link(anime["poster"]),
                    status=self.taxonomy("statuses", anime["status_id"]),
                    type=self.taxonomy("types", anime["type_id"]),
                    genres=[self.taxonomy("genres", g) for g in anime["genre_ids"]])
        return {"status": 200, "data": info}

    def episodes(self, form):
        anime = next((a for a in self.data["animes"] if a["id"] == int(form["id"])), None)
        if anime is None or not anime["episodes"]:
            return {"status": 404}
        return {"status": 200, "data": [{"ep_number": e["number"], "ep_slug": e["slug"]} for e in anime["episodes"]]}

    def episode(self, form):
        anime, episode = self.find_episode(form.get("slug"))
        if episode is None:
            return {"status": 404}
        hosts = [{"name": h["name"], "link": self.link(h["link"].format(slug=episode["slug"])), "external": h["external"]}
                 for h in self.data["episode_hosts"]]
        return {"status": 200, "data": hosts}

    def list_genres(self, form):
        return {"status": 200, "data": self.data["genres"]}

    def schedule(self, form):
        return [{"title": a["title"], "poster": self.link(a["poster"])}
                for a in self.data["animes"] if a.get("day") == form.get("day")]

    def login(self, form):
        ok = any(u["email"] == form.get("email") and u["password"] == form.get("password") for u in self.data["users"])
        return {"status": 200 if ok else 401}

    def bookmark_list(self, form):
        cards = []
        for anime_id in self.data["bookmarks"].get(form.get("email"), []):
            anime = by_id(self.data["animes"], anime_id)
            card = self.anime_card(anime)
            card.update(type=self.taxonomy("types", anime["type_id"])["name"],
                        status=self.taxonomy("statuses", anime["status_id"])["name"])
            cards.append(card)
        return {"status": 200 if cards else 404, "data": cards}

    def isBookmarked(self, form):
        return int(form["anime_id"]) in self.data["bookmarks"].get(form.get("email"), [])

    def bookmark(self, form):
        email, anime_id = form.get("email"), int(form["anime_id"])
        if not any(u["email"] == email for u in self.data["users"]) \
                or not any(a["id"] == anime_id for a in self.data["animes"]):
            return False
        marks = self.data["bookmarks"].setdefault(email, [])
        if anime_id in marks:
            marks.remove(anime_id)
        else:
            marks.append(anime_id)
        save(self.data)
        return True


ENDPOINTS = ("status", "list_popular", "list_sub", "list_dub", "list_movies", "list_completed", "list_ongoing",
             "animes_by_type", "animes_by_status", "animes_by_year", "animes_by_genre", "latest_episodes", "search",
             "anime", "episodes", "episode", "list_genres", "schedule", "login", "bookmark_list", "isBookmarked",
             "bookmark")


def png(seed):
    """A 60x80 solid placeholder whose colour comes from the name."""
    colour = bytes((zlib.crc32(seed.encode()) >> shift) & 0xFF for shift in (0, 8, 16))
    rows = b"".join(b"\0" + colour * 60 for _ in range(80))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 60, 80, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, kind, headers=()):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        path = urlsplit(self.path).path
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        name = path[len("/api/"):] if path.startswith("/api/") else ""
        if name not in ENDPOINTS:
            return self.send(404, b"{}", "application/json")
        with LOCK:
            data = load()
            if name in data.get("http_errors", []):
                return self.send(500, b"{}", "application/json")
            reply = getattr(Api(data, "http://" + self.headers["Host"]), name)(form)
        self.send(200, json.dumps(reply).encode("utf-8"), "application/json")

    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        with LOCK:
            data = load()
        if parts[0] == "poster" and len(parts) == 2:
            return self.send(200, png(parts[1]), "image/png")
        if parts[0] == "host" and len(parts) == 3 and parts[1] in data["hosts"]:
            host = data["hosts"][parts[1]]
            sources = "".join('<source src="/video/%s/%s.mp4?host=%s" label="%s" type="video/mp4">\n'
                              % (parts[2], quality, parts[1], quality) for quality in host["qualities"])
            page = "<html><body><video controls>\n%s</video></body></html>" % sources
            cookie = [("Set-Cookie", host["cookie"] + "; Path=/")] if host.get("cookie") else []
            return self.send(200, page.encode("utf-8"), "text/html", cookie)
        if parts[0] == "video" and len(parts) == 3 and parts[2].endswith(".mp4"):
            host = data["hosts"].get(parse_qs(url.query).get("host", [""])[0], {})
            if host.get("cookie") and host["cookie"] not in (self.headers.get("Cookie") or ""):
                return self.send(403, b"cookie required", "text/plain")
            height = int(re.sub(r"\D", "", parts[2][:-len(".mp4")]) or 1)
            return self.send(200, bytes(height * 1024), "video/mp4")
        self.send(404, b"not found", "text/plain")

    def log_message(self, format, *args):
        pass


def main():
    global DATA_FILE
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080, help="0 picks a free port")
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    DATA_FILE = args.data
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d/api/" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
