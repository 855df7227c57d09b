"""Stand-in for the server's TRANSP packages (see transp.prep.transpMasterPrep)."""
