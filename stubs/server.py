#!/usr/bin/env python3
"""Stand-in for the news site's web service, for running the data layer without the real site.

Serves, on loopback, the endpoints that the repositories call, from the data in a site folder:
    python3 stubs/server.py [PORT] [SITE_FOLDER]      (defaults: 8765 and stubs/site)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
SITE = os.path.realpath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "site"))
API = "/tncms/webservice/v1"


def load(name):
    with open(os.path.join(SITE, name), encoding="utf-8") as f:
        return json.load(f)


PROFILES = load("profiles.json")  # profile id -> {version: profile}
MARKERS = load("markers.json")  # auth token -> markers
FORECASTS = load("weather.json")  # zipcode -> {type: entries}
TOPICS = {topic["id"]: topic for topic in load("topics.json")}
subscriptions = {}  # registered push token -> subscribed topic ids


def profile(q):
    versions = PROFILES.get(q.get("id"))
    if not versions:
        return 404, {"error": "unknown profile"}
    version = q.get("version", max(versions, key=int))
    if version not in versions:
        return 404, {"error": "unknown version"}
    return 200, versions[version]


def markers(q):
    if q.get("authtoken") not in MARKERS:
        return 401, {"error": "unknown token"}
    return 200, MARKERS[q["authtoken"]]


def forecast(q):
    period = q.get("period", "")
    if q.get("type") not in ("hourly", "daily") or not period.isdigit() or int(period) < 1:
        return 400, {"error": "type is hourly or daily, period a positive number"}
    if q.get("zipcode") not in FORECASTS:
        return 404, {"error": "unknown zipcode"}
    return 200, FORECASTS[q["zipcode"]][q["type"]][:int(period)]


def notification(q):
    action, token = q.get("action"), q.get("token")
    if action == "register" and token:
        subscriptions.setdefault(token, [])
        return 200, {"registered": token}
    if action == "token_refresh":
        if q.get("old_token") not in subscriptions or not q.get("new_token"):
            return 404, {"error": "unknown token"}
        subscriptions[q["new_token"]] = subscriptions.pop(q["old_token"])
        return 200, {"registered": q["new_token"]}
    if action not in ("topics", "subscribe", "unsubscribe"):
        return 400, {"error": "unknown action"}
    if token not in subscriptions:
        return 404, {"error": "unknown token"}
    topics = subscriptions[token]
    if action == "topics":
        return 200, [TOPICS[i] for i in topics]
    topic = q.get("topic")
    if topic not in TOPICS:
        return 404, {"error": "unknown topic"}
    if action == "subscribe" and topic not in topics:
        topics.append(topic)
    elif action == "unsubscribe" and topic in topics:
        topics.remove(topic)
    return 200, {"topics": topics}


def site_file(path):
    file = os.path.realpath(os.path.join(SITE, path.lstrip("/")))
    if not file.startswith(SITE + os.sep) or not os.path.isfile(file):
        return 404, {"error": "not found"}
    with open(file, "rb") as f:
        return 200, f.read()


ROUTES = {API + "/app/profile": profile, API + "/video/get_recent_markers": markers,
          API + "/weather/forecast": forecast, API + "/app/notification": notification}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        route = ROUTES.get(url.path)
        status, body = route(query) if route else site_file(url.path)
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    print(f"news site stand-in on http://127.0.0.1:{PORT}/ serving {SITE}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
