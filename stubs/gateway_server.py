#!/usr/bin/env python3
"""Stand-in for the gateway server, which can't be had here.

It answers the endpoints that the app's three HTTP clients call, from state kept in memory:
  main client (ApiClient.kt), headers X-Gateway-UUID / X-Gateway-Token:
    POST api/gateway/register, POST api/gateway/heartbeat, GET api/gateway/jobs?limit=N,
    POST api/gateway/result
  SmsService client (data/api/ApiService.kt), header x-api-key:
    GET devices/{id}/messages/pending, GET sims, GET sims/{id}, PUT messages/{id}/status,
    POST messages/status, POST devices/{id}/heartbeat
  push-worker client (services/ApiService.java), header x-api-key:
    POST devices/register, POST devices/{id}/heartbeat, PATCH devices/{id}/sms-status,
    POST devices/{id}/receive-sms
Paths are matched at their end, so a base URL with a prefix (e.g. http://127.0.0.1:8080/v1/) works.
Every reply is the app's envelope: {"success": ..., "message"/"error": {"message": ...}, ...}.

Run: python3 stubs/gateway_server.py --port 8080 --seed stubs/seed.json   (binds 127.0.0.1)
"""
import argparse
import json
import re
import secrets
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

lock = threading.Lock()
state = {}


def load(seed):
    state.update(
        codes=set(seed.get("pairing_codes", [])),   # a code works once
        keys=set(seed.get("api_keys", [])),
        devices=set(seed.get("devices", [])),
        gateways={},                                # uuid -> {token, device, last_heartbeat}
        jobs=list(seed.get("jobs", [])),            # main client: not yet handed out
        out={},                                     # message_id -> (gateway uuid, job) handed out, unreported
        results={},                                 # message_id -> ResultRequest body
        messages={d: list(m) for d, m in seed.get("messages", {}).items()},  # SmsService client, per device
        sent={},                                    # C message id -> message handed out
        statuses={},                                # message / sms id -> list of status bodies
        heartbeats={},                              # device id -> last heartbeat body
        received=[],                                # SMS received on the phone (push workers)
        sims=list(seed.get("sims", [])),
    )


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, body, note):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print(f"{time.strftime('%H:%M:%S')} {self.command} {self.path} -> {code} {note}", flush=True)

    def fail(self, code, message):
        self.reply(code, {"success": False, "error": {"message": message}}, "rejected: " + message)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}") if length else {}

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_PATCH(self):
        self.route("PATCH")

    def route(self, method):
        url = urlsplit(self.path)
        path = url.path.rstrip("/")
        try:
            body = self.body() if method != "GET" else {}
        except ValueError:
            return self.fail(400, "Body is not JSON")
        with lock:
            for m, pattern, handler in ROUTES:
                match = re.search(pattern + "$", path)
                if m == method and match:
                    return handler(self, body, parse_qs(url.query), *match.groups())
        self.fail(404, f"No endpoint {method} {url.path}")

    # main client

    def gateway(self):
        g = state["gateways"].get(self.headers.get("X-Gateway-UUID", ""))
        return g if g and g["token"] == self.headers.get("X-Gateway-Token") else None

    def register(self, body, query):
        code = str(body.get("pairing_code", ""))
        if code not in state["codes"]:
            return self.fail(403, "Invalid or already used pairing code")
        state["codes"].discard(code)
        gid, token = str(uuid.uuid4()), secrets.token_hex(16)
        state["gateways"][gid] = {"token": token, "device": body.get("device_name"), "last_heartbeat": None}
        self.reply(200, {"success": True, "message": "Gateway registered", "registered": True,
                         "gateway_uuid": gid, "gateway_token": token},
                   f"gateway {gid} registered ({body.get('device_name')})")

    def gateway_heartbeat(self, body, query):
        g = self.gateway()
        if not g:
            return self.fail(401, "Invalid gateway credentials")
        g["last_heartbeat"] = body
        self.reply(200, {"success": True, "status": "online", "pending_jobs": len(state["jobs"])},
                   f"heartbeat battery {body.get('battery_level')}% sim {body.get('sim_slot')}")

    def gateway_jobs(self, body, query):
        g = self.gateway()
        if not g:
            return self.fail(401, "Invalid gateway credentials")
        limit = int((query.get("limit") or ["10"])[0])
        jobs, state["jobs"] = state["jobs"][:limit], state["jobs"][limit:]
        gid = self.headers["X-Gateway-UUID"]
        for job in jobs:
            state["out"][str(job["message_id"])] = (gid, job)
        self.reply(200, {"success": True, "count": len(jobs), "jobs": jobs},
                   f"{len(jobs)} job(s) handed out, {len(state['jobs'])} left")

    def gateway_result(self, body, query):
        g = self.gateway()
        if not g:
            return self.fail(401, "Invalid gateway credentials")
        mid = str(body.get("message_id", ""))
        owner = state["out"].get(mid)
        if not owner or owner[0] != self.headers["X-Gateway-UUID"]:
            return self.fail(404, f"No job {mid} handed out to this gateway")
        del state["out"][mid]
        state["results"][mid] = body
        self.reply(200, {"success": True, "message": "Result recorded"},
                   f"job {mid} {body.get('status')}" + (f" ({body.get('error')})" if body.get("error") else ""))

    # SmsService and push-worker clients

    def key_ok(self):
        return self.headers.get("x-api-key", "") in state["keys"]

    def device(self, device_id):
        if not self.key_ok():
            self.fail(401, "Invalid API key")
        elif device_id not in state["devices"]:
            self.fail(404, f"Unknown device {device_id}")
        else:
            return True
        return False

    def pending(self, body, query, device_id):
        if not self.device(device_id):
            return
        messages, state["messages"][device_id] = state["messages"].get(device_id, []), []
        for m in messages:
            state["sent"][str(m["id"])] = m
        self.reply(200, {"success": True, "data": messages}, f"{len(messages)} message(s) handed to {device_id}")

    def sims(self, body, query):
        if not self.key_ok():
            return self.fail(401, "Invalid API key")
        self.reply(200, {"success": True, "data": state["sims"]}, f"{len(state['sims'])} SIM(s) listed")

    def sim(self, body, query, sim_id):
        if not self.key_ok():
            return self.fail(401, "Invalid API key")
        sim = next((s for s in state["sims"] if str(s.get("id")) == sim_id), None)
        if sim is None:
            return self.fail(404, f"Unknown SIM {sim_id}")
        self.reply(200, {"success": True, "data": sim}, f"SIM {sim_id} looked up")

    def message_status(self, body, query, message_id=None):
        if not self.key_ok():
            return self.fail(401, "Invalid API key")
        message_id = message_id or str(body.get("messageId", ""))
        if message_id not in state["sent"]:
            return self.fail(404, f"No message {message_id} handed out")
        state["statuses"].setdefault(message_id, []).append(body)
        self.reply(200, {"success": True, "message": "Status recorded"}, f"message {message_id} {body.get('status')}")

    def device_heartbeat(self, body, query, device_id):
        if not self.device(device_id):
            return
        state["heartbeats"][device_id] = body
        what = f"battery {body['battery_level']}%" if "battery_level" in body else f"at {body.get('timestamp')}"
        self.reply(200, {"success": True, "status": "online"}, f"heartbeat from {device_id} {what}")

    def sms_status(self, body, query, device_id):
        if not self.device(device_id):
            return
        items = body.get("statuses") or []
        for item in items:
            state["statuses"].setdefault(str(item.get("sms_id")), []).append(item)
        self.reply(200, {"success": True, "message": "Statuses recorded"},
                   ", ".join(f"sms {i.get('sms_id')} {i.get('status')}" for i in items) or "no statuses")

    def receive_sms(self, body, query, device_id):
        if not self.device(device_id):
            return
        state["received"].append(dict(body, device_id=device_id))
        self.reply(200, {"success": True, "message": "SMS recorded"}, f"SMS from {body.get('sender')} on {device_id}")

    def register_device(self, body, query):
        if not self.key_ok():
            return self.fail(401, "Invalid API key")
        device_id = "device-" + secrets.token_hex(4)
        state["devices"].add(device_id)
        self.reply(200, {"success": True, "message": "Device registered", "data": {"id": device_id}},
                   f"device {device_id} registered")


ROUTES = [
    ("POST", r"/api/gateway/register", Handler.register),
    ("POST", r"/api/gateway/heartbeat", Handler.gateway_heartbeat),
    ("GET", r"/api/gateway/jobs", Handler.gateway_jobs),
    ("POST", r"/api/gateway/result", Handler.gateway_result),
    ("GET", r"/devices/([^/]+)/messages/pending", Handler.pending),
    ("GET", r"/sims", Handler.sims),
    ("GET", r"/sims/([^/]+)", Handler.sim),
    ("PUT", r"/messages/([^/]+)/status", Handler.message_status),
    ("POST", r"/messages/status", Handler.message_status),
    ("POST", r"/devices/register", Handler.register_device),
    ("POST", r"/devices/([^/]+)/heartbeat", Handler.device_heartbeat),
    ("PATCH", r"/devices/([^/]+)/sms-status", Handler.sms_status),
    ("POST", r"/devices/([^/]+)/receive-sms", Handler.receive_sms),
]


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description="Stand-in for the gateway server")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--seed", default=None, help="JSON file: pairing codes, API keys, devices, jobs, messages, SIMs")
    args = parser.parse_args()
    if args.seed:
        with open(args.seed) as f:
            load(json.load(f))
    else:
        load({})
    print(f"Gateway stand-in on http://127.0.0.1:{args.port}/ ({len(state['jobs'])} job(s), "
          f"{sum(map(len, state['messages'].values()))} message(s) queued)", flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
