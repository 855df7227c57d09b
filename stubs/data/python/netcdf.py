"""NetCDF files for the NumPy console: scipy's reader and writer."""
from scipy.io import netcdf_file
