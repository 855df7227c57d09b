"""Part of the stand-in for the servers ElVis and GTC call (stubs/standin): stands in for the
server's TRANSP packages (see transp.prep.transpMasterPrep)."""
