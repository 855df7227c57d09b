"""Part of the stand-in for the servers ElVis and GTC call (stubs/standin): stands in for the TRANSP
data preparation the transp console drives: MasterPrep keeps what the panel sets and writes the
namelist <shot><try>TR.DAT under $TR_DISK/<dir>. Shot data come from the MDS data folder,
$MDS_DATA/<tree>/<shot>/<signal> ("time value" lines); the plot calls write NAME.plot files,
which the console shows as windows."""
import os

MDS = os.environ.get("MDS_DATA", "")


def signal(tree, shot, name):
    """(times, values) of a signal; empty when it is missing."""
    path = os.path.join(MDS, tree.lower(), str(shot), name)
    if not os.path.isfile(path):
        return [], []
    rows = [l.split() for l in open(path) if l.strip() and not l.startswith("#")]
    return [float(r[0]) for r in rows], [float(r[1]) for r in rows]


class Namelist(dict):
    """Namelist settings, NAME -> value text."""

    file = None

    def setup(self, shot, file=None):
        self.file = file

    def load(self):
        """Reads the "NAME = value" lines of the file set up ($TR_DISK relative)."""
        with open(os.path.join(os.environ["TR_DISK"], self.file)) as f:
            for line in f:
                if "=" in line and not line.lstrip().startswith("!"):
                    k, v = line.split("=", 1)
                    self[k.strip()] = v.strip()
        print("%d settings read from %s" % (len(self), self.file))


class MasterPrep:
    def __init__(self):
        self.nprep = Namelist()
        self.dir = "."
        self.time, self.ip = [], []

    def setup(self, shot, template=None, nmlPath=None, scrunchTree=None):
        self.shot = shot
        self.nprep["NSHOT"] = shot
        if scrunchTree:
            self.nprep["EFIT"] = '"%s"' % scrunchTree

    def list_efit(self, shot):
        trees = [t.upper() if os.path.isdir(os.path.join(MDS, t, str(shot))) else "------"
                 for t in ("efit01", "efit02")]
        print("EFIT-LIST:" + " ".join(trees))

    def load(self):
        self.time, self.ip = signal("nstx", self.shot, "ip")
        print("shot %s: %d samples of ip" % (self.shot, len(self.time)))

    def plot(self, name, tmin=-1e30, tmax=1e30):
        with open(name + ".plot", "w") as f:
            f.write("# time ip\n")
            f.writelines("%g %g\n" % p for p in zip(self.time, self.ip) if tmin <= p[0] <= tmax)

    def plotLoad(self, time=None):
        self.plot("load %s" % self.shot)

    def setDir(self, d):
        self.dir = d

    def build(self, time=None, delta=None, tmin=None, tmax=None):
        if time is not None:
            tmin, tmax = time - delta, time + delta
        self.nprep["TINIT"], self.nprep["FTIME"] = tmin, tmax

    def plotBuild(self, time=None):
        self.plot("build %s" % self.shot, self.nprep["TINIT"], self.nprep["FTIME"])

    def ZeffBdry(self, nzefmod, nlmdif, xzeffi=None):
        self.nprep["NZEFMOD"], self.nprep["NLMDIF"] = nzefmod, nlmdif
        if xzeffi is not None:
            self.nprep["XZEFFI"] = xzeffi

    def writeNamelist(self, tr):
        name = "%s%sTR.DAT" % (self.shot, tr)
        path = os.path.join(os.environ["TR_DISK"], self.dir, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write("! TRANSP namelist %s%s\n" % (self.shot, tr))
            f.writelines("%s = %s\n" % (k, self.nprep[k]) for k in sorted(self.nprep))
        print("wrote %s/%s" % (self.dir, name))
