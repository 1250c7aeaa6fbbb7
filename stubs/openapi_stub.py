#!/usr/bin/env python3
"""Stand-in, for local runs only: replaces two servers this project talks to and that no machine here has.

- GET /deptzentaoinfo/controller/DeptTask2.php: the bug tracker page, the HTML of a data file
  (stubs/bugs.html by default), read anew at every request.
- POST /OpenApi/Invoke: the form platform's OpenApi. Keeps business objects in memory for each
  SchemaCode and does what the JSON body's ActionName asks; it refuses a call whose EngineCode or
  EngineSecret header differs from the values it was started with.

Start: python3 stubs/openapi_stub.py [--port 9090] [--page stubs/bugs.html]
Python 3 standard library only.
"""
import argparse
import json
import os
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
store = {}  # SchemaCode -> {ObjectId: fields}


def load_objects(objects, body):
    flt = json.loads(body.get("Filter") or "{}")
    rows = [dict(fields, ObjectId=oid) for oid, fields in objects.items()]
    return {"BizObjectArray": rows[flt.get("FromRowNum", 0):flt.get("ToRowNum", len(rows))]}


def load_object(objects, body):
    oid = body.get("BizObjectId")
    return {"BizObject": dict(objects[oid], ObjectId=oid)}


def create_object(objects, body):
    oid = uuid.uuid4().hex
    objects[oid] = json.loads(body["BizObject"])
    return {"BizObjectId": oid}


def create_objects(objects, body):
    return {"BizObjectIdArray": [create_object(objects, {"BizObject": one})["BizObjectId"]
                                 for one in body["BizObjectArray"]]}


def update_object(objects, body):
    oid = body.get("BizObjectId")
    if oid not in objects:
        raise KeyError(oid)
    objects[oid] = json.loads(body["BizObject"])
    return {"BizObjectId": oid}


def remove_object(objects, body):
    del objects[body.get("BizObjectId")]
    return {"BizObjectId": body.get("BizObjectId")}


ACTIONS = {
    "LoadBizObjects": load_objects,
    "LoadBizObject": load_object,
    "CreateBizObject": create_object,
    "CreateBizObjects": create_objects,
    "UpdateBizObject": update_object,
    "RemoveBizObject": remove_object,
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path.split("?")[0] != "/deptzentaoinfo/controller/DeptTask2.php":
            return self.reply(404, "text/plain", b"not found")
        with open(self.server.page, "rb") as f:
            self.reply(200, "text/html; charset=utf-8", f.read())

    def do_POST(self):
        if self.path.split("?")[0] != "/OpenApi/Invoke":
            return self.reply(404, "text/plain", b"not found")
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        action, schema = body.get("ActionName"), body.get("SchemaCode")
        result = {"Successful": False, "ErrorMessage": None}
        if (self.headers.get("EngineCode"), self.headers.get("EngineSecret")) != self.server.keys:
            result["ErrorMessage"] = "EngineCode or EngineSecret refused"
        elif action not in ACTIONS:
            result["ErrorMessage"] = "unknown ActionName: %s" % action
        else:
            try:
                result["ReturnData"] = ACTIONS[action](store.setdefault(schema, {}), body)
                result["Successful"] = True
            except KeyError as e:
                result["ErrorMessage"] = "unknown BizObjectId or missing field: %s" % e
        data = result.get("ReturnData", {})
        print(action, schema, data.get("BizObjectId") or data.get("BizObjectIdArray") or body.get("BizObjectId", ""),
              "ok" if result["Successful"] else result["ErrorMessage"], flush=True)
        self.reply(200, "application/json; charset=utf-8", json.dumps(result, ensure_ascii=False).encode("utf-8"))

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=9090)
    parser.add_argument("--page", default=os.path.join(HERE, "bugs.html"))
    parser.add_argument("--engine-code", default="localengine")
    parser.add_argument("--engine-secret", default="localsecret")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.page, server.keys = args.page, (args.engine_code, args.engine_secret)
    print("stand-in on http://localhost:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
