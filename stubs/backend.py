#!/usr/bin/env python3
"""Stand-in for the app's JSP backend (http://erp-backend.example/mobileapp/ and
http://mobile.example/mobileapp/), which can't be had here.

It serves the .jsp calls of app/remote/tasks and the item images, keeps small seed data and the
saves in memory, and prints each save as one line. The app reaches it through the JVM's HTTP proxy
setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

Start: python3 stubs/backend.py PORT
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from decimal import Decimal
from urllib.parse import unquote_plus, urlsplit

APP_VERSION = "1.0"
PAGE_SIZE = 5
IMAGE_BASE = "http://erp-backend.example/mobileapp/images/"
IMAGE = open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "item.png"), "rb").read()

USERS = {"ravi": ("1234", "RAVI"), "meena": ("5678", "MEENA"), "arun": ("12&34", "ARUN")}
CUSTOMERS = [
    {"SledCode": "C00%d" % n, "SledName": name, "Mobile1": "98450000%02d" % n, "Mobile2": "",
     "Email": "%s@example.com" % name.split()[0].lower(), "AddLine1": "%d Market Road" % n,
     "AddLine2": "Ward %d" % n, "AddLine3": "", "Branch": branch, "City": city, "State": state,
     "Pin": "56000%d" % n}
    for n, (name, branch, city, state) in enumerate([
        ("Sri Ganesh Traders", "North", "Bengaluru", "Karnataka"),
        ("Lakshmi Traders", "North", "Mysuru", "Karnataka"),
        ("Balaji Auto Traders", "South", "Chennai", "Tamil Nadu"),
        ("Kaveri Traders", "South", "Madurai", "Tamil Nadu"),
        ("Sai Spares Traders", "East", "Hyderabad", "Telangana"),
        ("Venkat Motor Traders", "East", "Warangal", "Telangana"),
        ("Deccan Spares", "West", "Pune", "Maharashtra"),
        ("Kumar & Sons", "West", "Nashik", "Maharashtra"),
    ], 1)]
DISTRIBUTORS = [{"Code": "D01", "Name": "Apex Distributors"}, {"Code": "D02", "Name": "Metro Distributors"}]
ITEMS = [
    {"ItCode": "BRK-01", "ItName": "Brake Pad", "ItId": "101", "PartCost": 250, "ImagePath": IMAGE_BASE + "101.png"},
    {"ItCode": "FLT-02", "ItName": "Oil Filter", "ItId": "102", "PartCost": 120, "ImagePath": IMAGE_BASE + "102.png"},
    {"ItCode": "SPK-03", "ItName": "Spark Plug", "ItId": "103", "PartCost": 92.5, "ImagePath": IMAGE_BASE + "103.png"},
]
EXPENSES = [{"Code": "E01", "Name": "Travel"}, {"Code": "E02", "Name": "Food"}]

saves = []
open_checkins = set()


def store(kind, q, text):
    saves.append((kind, dict(q)))
    print("%s %s" % (kind, json.dumps(q, sort_keys=True)), flush=True)
    return text


def checklogin(q):
    user = USERS.get(q.get("userid", "").lower())
    if not user or user[0] != q.get("passcode"):
        return {"UserExist": False, "APKVersion": False, "ShowMsg": "Invalid User Id or Pass Code"}
    current = q.get("mob_app_version") == APP_VERSION
    return {"UserName": user[1], "UserExist": True, "APKVersion": current,
            "ShowMsg": "Welcome " + user[1] if current else "Kindly update the app to version " + APP_VERSION}


def searchcustomer(q):
    text = q.get("searchtxt", "").lower()
    found = [c for c in CUSTOMERS if text in c["SledCode"].lower() or text in c["SledName"].lower()]
    start = (int(q.get("clickcount", "1")) - 1) * PAGE_SIZE
    return found[start:start + PAGE_SIZE] if start >= 0 else []


def position(q):
    return "at %s, %s" % (q.get("latitude"), q.get("longitude"))


def savecheckin(q):
    open_checkins.add((q.get("userid"), q.get("custcode")))
    return {"ShowMsg": store("checkin", q, "Checked in to %s %s" % (q.get("custcode"), position(q)))}


def savecheckout(q):
    key = (q.get("userid"), q.get("custcode"))
    if key not in open_checkins:
        return {"VisitDetailSave": False, "ShowMsg": "No check-in found for %s" % q.get("custcode")}
    open_checkins.discard(key)
    return {"VisitDetailSave": True, "ShowMsg": store("checkout", q, "Checked out of %s %s" % (q.get("custcode"), position(q)))}


def savevisitdetail(q):
    return {"ShowMsg": store("visit", q, "Visit saved for %s: %s" % (q.get("custcode"), q.get("visitdetail")))}


def saveexpensedetail(q):
    heads = {e["Code"]: e["Name"] for e in EXPENSES}
    if q.get("acctcode") not in heads:
        return {"ShowMsg": "Unknown expense head %s" % q.get("acctcode")}
    return {"ShowMsg": store("expense", q, "Expense saved: %s %s, %s" % (heads[q["acctcode"]], q.get("amount"), q.get("remarks")))}


def savesalesorderdetail(q):
    lines = [l.split(";") for l in q.get("itrecdetail", "").split("<br>") if l]
    if not lines or any(len(l) != 5 for l in lines):
        return {"SalesOrderSave": False, "ShowMsg": "No valid item lines"}
    total = sum(Decimal(l[3]) for l in lines)
    return {"SalesOrderSave": True, "ShowMsg": store("salesorder", q, "Sales order saved for %s via %s: %d lines, total %s"
                                                     % (q.get("custcode"), q.get("distrcode"), len(lines), total))}


CALLS = {
    "checklogin.jsp": checklogin, "searchcustomer.jsp": searchcustomer, "savecheckin.jsp": savecheckin,
    "savecheckout.jsp": savecheckout, "savevisitdetail.jsp": savevisitdetail,
    "saveexpensedetail.jsp": saveexpensedetail, "savesalesorderdetail.jsp": savesalesorderdetail,
    "distributormasterlist.jsp": lambda q: DISTRIBUTORS, "expensemasterlist.jsp": lambda q: EXPENSES,
    "itemmasterlist.jsp": lambda q: ITEMS,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        # The target is absolute (proxy form); its query values are decoded as a servlet container does.
        parts = urlsplit(self.path)
        name = parts.path.rsplit("/", 1)[-1]
        query = dict(p.partition("=")[::2] for p in parts.query.split("&") if p)
        query = {k: unquote_plus(v) for k, v in query.items()}
        if parts.path.startswith("/mobileapp/images/"):
            self.reply(200, "image/png", IMAGE)
        elif name in CALLS and query.get("centcode") == "rderp":
            self.reply(200, "application/json", json.dumps(CALLS[name](query)).encode())
        else:
            self.reply(404, "text/plain", b"not found")

    def reply(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
