#!/usr/bin/env python3
"""Writes the placeholder PNGs of the add-device and IR screens into src/main/res/drawable.

The code casts these drawables to BitmapDrawable or decodes them with BitmapFactory, so they
must be bitmaps. Each one is a single solid shape drawn here; no art is fetched.
Run from the project root: python3 tools/make_ir_key_png.py
"""
import os
import struct
import zlib

OUT = os.path.join("src", "main", "res", "drawable")

# name: (width, height, RGB colour, shape)
POWER, KEY, DIGIT, ROCKER, MEDIA, AC, PRESSED = (
    0xC62828, 0x455A64, 0x546E7A, 0x37474F, 0x4E342E, 0x00838F, 0x90A4AE)
PNGS = {"ir_bg_grid": (64, 96, 0xECEFF1, "rect"),
        "btn_power_n": (96, 96, POWER, "circle"),
        "btn_dpad_n": (192, 192, ROCKER, "circle"),
        "btn_ch_n": (96, 192, ROCKER, "rect"),
        "btn_vol_n": (96, 192, ROCKER, "rect"),
        "btn_color_key_red_n": (96, 96, 0xE53935, "rect"),
        "btn_color_key_yellow_n": (96, 96, 0xFDD835, "rect"),
        "btn_color_key_green_n": (96, 96, 0x43A047, "rect"),
        "btn_color_key_blue_n": (96, 96, 0x1E88E5, "rect")}
for n in range(10):
    PNGS["btn_num_%d_n" % n] = (96, 96, DIGIT, "rect")
for n in ("input", "dash", "enter", "mute", "menu2", "info", "back2", "subtitle", "epg", "exit",
          "previous_ch"):
    PNGS["btn_%s_n" % n] = (96, 96, KEY, "rect")
for n in ("rec", "rew", "ff", "stop", "pause", "play", "eject", "skip_less", "skip_add"):
    PNGS["btn_%s_n" % n] = (96, 96, MEDIA, "rect")
for n in ("mode", "temp_add", "temp_less", "fan_speed"):
    PNGS["btn_%s_n" % n] = (96, 96, AC, "rect")
# Pressed states of the rocker keys and of the D-pad, set by the touch listeners.
for n in ("ch_add", "ch_less", "vol_add", "vol_less"):
    PNGS["btn_%s_p" % n] = (96, 192, PRESSED, "rect")
for n in ("up", "down", "left", "right", "ok"):
    PNGS["btn_dpad_%s_p" % n] = (192, 192, PRESSED, "circle")


def png(width, height, rgb, shape):
    r, g, b = (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255
    rows = bytearray()
    for y in range(height):
        rows.append(0)
        for x in range(width):
            inside = True
            if shape == "circle":
                dx, dy = x + 0.5 - width / 2, y + 0.5 - height / 2
                inside = dx * dx + dy * dy <= (min(width, height) / 2) ** 2
            rows += bytes((r, g, b, 255)) if inside else bytes(4)

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(bytes(rows), 9)) + chunk(b"IEND", b""))


os.makedirs(OUT, exist_ok=True)
for name, spec in sorted(PNGS.items()):
    with open(os.path.join(OUT, name + ".png"), "wb") as f:
        f.write(png(*spec))
