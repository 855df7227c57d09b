/*
 * Unchecked exception with four constructors taking nothing, a message, a cause, or both, each
 * passed to RuntimeException.
 */
package sv.graph;

public class ElVisMemoryException extends java.lang.RuntimeException {
    
    public ElVisMemoryException(){
        super();
    }
    
    public ElVisMemoryException(String s){
        super(s);
    }
    
    public ElVisMemoryException(Throwable t){
        super(t);
    }
    
    public ElVisMemoryException(String s,Throwable t){
        super(s,t);
    }
}
