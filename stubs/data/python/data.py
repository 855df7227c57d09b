"""Part of the stand-in for the servers ElVis and GTC call (stubs/standin): stands in for the NumPy
server's data module, the dataset ElVis sends with Retrieve Dataset (ElVisPy sendPython=elpy),
which the stand-in writes to elpy.dat in the session folder. read() waits for it (up to 30 s) and
sets name, x and y; importing the module reads once."""
import os
import time

import numpy

name, x, y = None, None, None


def read(wait=30):
    global name, x, y
    end = time.time() + wait
    while not os.path.exists("elpy.dat"):
        if time.time() > end:
            print("no dataset arrived")
            return
        time.sleep(0.1)
    with open("elpy.dat") as f:
        lines = f.read().splitlines()
    os.remove("elpy.dat")
    name = lines[0]
    x, y = (numpy.array(l.split(), float) for l in lines[1:3])
    print("dataset %s: %d points" % (name, len(x)))


read()
