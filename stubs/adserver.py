#!/usr/bin/env python3
# A plain stand-in for the ad server: it answers the SDK's sync, ad, event, log and tracker calls
# on 127.0.0.1 and serves small assets built in memory. It prints every request it receives.
# Usage: adserver.py [PORT]  (or ADSERVER_PORT; default 8089)
import json
import os
import struct
import sys
import threading
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

SYNC = {"isActive": True, "recallTimeMillis": 60000, "assetTTLMillis": 86400000,
        "engineTimeoutMillis": 10000, "trackerTTLMillis": 3600000,
        "latestSDKVersion": "3.0.0", "logLevel": "WARNING"}

EVENTS = ["adimpression", "clicktracking", "adtransition", "adclose", "aderror"]

# Asset types of the main and end scenes for each placement format.
SCENES = {"interstitial": (["video", "store"], ["image"]),
          "rewarded": (["playable"], ["store"]),
          "banner": (["image"], [])}

ASSET_PATHS = {"video": "video.mp4", "image": "image.png", "playable": "playable.html",
               "store": "store.html", "webview": "page.html"}


PRINT_LOCK = threading.Lock()


def say(line):
    """Prints one line whole, as requests are served on several threads."""
    with PRINT_LOCK:
        print(line, flush=True)


def box(kind, payload):
    """An MP4 box: 32-bit size, four-character type, payload."""
    return struct.pack(">I4s", 8 + len(payload), kind) + payload


def build_mp4():
    """An ftyp box and a moov box holding a version-0 mvhd of 3000 units at timescale 1000."""
    ftyp = box(b"ftyp", b"isom" + struct.pack(">I", 0x200) + b"isommp41")
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = box(b"mvhd", struct.pack(">IIIII", 0, 0, 0, 1000, 3000)
               + struct.pack(">IH", 0x10000, 0x100) + bytes(10) + matrix + bytes(24)
               + struct.pack(">I", 2))
    return ftyp + box(b"moov", mvhd)


def build_png(width=32, height=32, rgb=(0x2E, 0x86, 0xDE)):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def page(title, body):
    return ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
            f"<title>{title}</title></head><body><h1>{title}</h1>{body}</body></html>").encode()


ASSETS = {
    "/assets/video.mp4": ("video/mp4", build_mp4()),
    "/assets/image.png": ("image/png", build_png()),
    "/assets/playable.html": ("text/html; charset=utf-8", page(
        "Playable", "<button onclick=\"VAPlayableAds.voodooAdsExit()\">Exit</button>")),
    "/assets/store.html": ("text/html; charset=utf-8", page(
        "Store", "<button onclick=\"VoodooAds.onOpenStoreClicked()\">Install</button>")),
    "/assets/page.html": ("text/html; charset=utf-8", page("Page", "<p>An ad page.</p>")),
}


def campaign(fmt, base):
    """A campaign of the given placement format whose URLs point at base."""
    main, end = SCENES[fmt]

    def scene(scene_type, types, duration):
        assets = [{"position": i, "type": t, "url": f"{base}/assets/{ASSET_PATHS[t]}",
                   "sceneType": scene_type} for i, t in enumerate(types)]
        return {"sceneType": scene_type, "assets": assets, "guaranteedDuration": duration}

    track = (f"{base}/track?name=[NAME]&campaign=[CAMPAIGNCODE]&device=[DEVICEUUID]"
             "&ts=[TIMESTAMP]&signature=[SIGNATURE]")
    return {"campaignCode": f"campaign-{fmt}", "campaignBundleId": "com.example.game",
            "placementFormat": fmt, "optionalCode": "pub-1",
            "optionalBundleId": "Example Publisher", "optionalFormat": "adv-1",
            "transactionId": str(uuid.uuid4()),
            "creative": {"id": f"creative-{fmt}", "main": scene("MAIN", main, 2),
                         "end": scene("END", end, 0),
                         "click": {"type": "store", "url": f"{base}/assets/store.html"}},
            "trackingEvents": [{"event": e, "urls": [track]} for e in EVENTS]}


class Handler(BaseHTTPRequestHandler):

    def send(self, status, body=b"", content_type="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, value):
        self.send(200, json.dumps(value).encode("utf-8"))

    def do_GET(self):
        path = urlsplit(self.path).path
        say(f"GET {self.path}")
        if path in ASSETS:
            content_type, body = ASSETS[path]
            self.send(200, body, content_type)
        elif path == "/track":
            self.send(200)
        else:
            self.send(404)

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        say(f"POST {self.path} {body}")
        if path == "/sync":
            self.send_json(SYNC)
        elif path == "/ad":
            try:
                fmt = json.loads(body).get("placementFormat")
            except (ValueError, AttributeError):
                fmt = None
            if fmt in SCENES:
                host = self.headers.get("Host") or f"127.0.0.1:{self.server.server_port}"
                self.send_json(campaign(fmt, f"http://{host}"))
            else:
                self.send(400)
        elif path in ("/event", "/log"):
            self.send(200)
        else:
            self.send(404)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("ADSERVER_PORT", 8089))
    print(f"ad server on http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
