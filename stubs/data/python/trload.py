"""Part of the stand-in for the servers ElVis and GTC call (stubs/standin): stands in for the
server's TRANSP loading tools: the transp console imports it first; the stand-in's preparation
needs nothing from it."""
