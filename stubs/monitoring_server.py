#!/usr/bin/env python3
"""Stand-in for the monitoring server that WatchdogWorker reports to (http://monitoring.example/report),
which can't be had here: accepts POST /report and prints each JSON body with its User-Agent.
Usage: python3 stubs/monitoring_server.py [port]   (default 8080, on 127.0.0.1)"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class ReportHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/report":
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        print(f"report {body} User-Agent: {self.headers.get('User-Agent')}", flush=True)
        self.send_response(200)
        self.end_headers()


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(("127.0.0.1", port), ReportHandler).serve_forever()
