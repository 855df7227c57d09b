"""Part of the stand-in for the servers ElVis and GTC call (stubs/standin): stands in for the
NumPy server's netcdf module: scipy's NetCDF reader and writer."""
from scipy.io import netcdf_file
