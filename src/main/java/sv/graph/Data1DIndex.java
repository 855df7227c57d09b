package sv.graph;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class Data1DIndex extends Data1D {

    private static final long serialVersionUID = 1714298008516078846L;

    float index;
    //  optional second index; written to NetCDF only when non-zero
    float index2 = 0f;

    public Data1DIndex() {
        super();
    }

    public Data1DIndex(String name, int nPoints, float[] x, float[] fx, float index) {
        super(name, nPoints, x, fx);
        this.index = index;
    }

    public Data1DIndex(String name, int nPoints, float[] x, float[] fx,
            float index, float index2) {
        super(name, nPoints, x, fx);
        this.index = index;
        this.index2 = index2;
    }

    public Data1DIndex(String name, double[][] arrays, float index) {
        super(name, arrays);
        this.index = index;
    }
    
    public Data1DIndex(String name, double[][] arrays, float index, float index2) {
        super(name, arrays);
        this.index = index;
        this.index2 = index2;
    }

    public Data1DIndex( Data1D d, float index, String name ) {
        super(d.name, d.nPoints, d.x, d.fx);
        this.index = index;
    }
        
    public synchronized Exception read(DataInputStream dataInputStream) {

        try {
            //  This is different from the base Data1D read. . .
            //    1D plots send the -index- of the 1D curve, then
            //    call super.read( dataInputStream );  (like the next statements
            //    do)
            this.index = dataInputStream.readFloat();
            bytesRead += 4;
        } catch (Exception e) {
            System.out.println("Data1DIndex::read - exception " + e);
            return e;
        }

        return super.read(dataInputStream);

    }
    
    
    protected Exception writeSequential( DataOutputStream dataOutputStream ) {
    	try {
    		//  send the -index- of the 1D curve, then call super.writeSequential to send
    		//	the description and the data.
    		dataOutputStream.writeFloat( index );
    		Exception e = super.writeSequential(dataOutputStream);
    		if ( e != null ) return e;
    	}
    	catch ( Exception e ) {
    		return e;
    	}
        return null;    
    }
    
    
    public String writeNetCDF( NetcdfFileWriteable ncf, int obsNumber, boolean data, Dimension dim ) {
		
		String name = super.writeNetCDF(ncf, obsNumber, data, dim);
		
		if ( !data ) {
			ncf.addVariableAttribute( name, "datasetType", "1DIndex" );
			
			ncf.addVariableAttribute( name, "index", new Double(index) );
			
			if ( index2 != 0f ) ncf.addVariableAttribute( name, "index2", new Double(index2) );

		}
		return name;

	}
    
    
    
    public void print() {
    	super.print();
    	System.out.println( "   index = " + index );
    }


}  //  end class Data1DIndex
