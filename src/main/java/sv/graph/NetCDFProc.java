/*
 * Opens a NetCDF file from a URL or path and turns it into one or more GraphWindow objects, which
 * callers read back through getGraphWindow, getGraphWindowVector and isElVis. The global
 * "conventions" attribute chooses the route: an ElVis layout file is walked variable by variable,
 * an embedded template file gets one Fx per non-x variable, and any other file becomes a single
 * type-2 window. In the layout walk, "graphWindow", "dataset", "label", "whiteboard" and
 * "highlightIndex" variables build up state that the next "graph" variable consumes, so file order
 * matters. The static colorEncode and ASCIIEncode helpers write the colour and escape formats that
 * the attribute readers decode.
 */
package sv.graph;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import sv.whiteboard.WhiteBoard;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class NetCDFProc {
 /**
  * Window most recently created; elvisFile attaches every graph to it, so a graphWindow variable
  * must come before the graphs meant for it.
  */
 private GraphWindow gw;
 /**
  * Every window built, in creation order; elvisFile can add several, the other routes add one.
  */
 private Vector<GraphWindow> gwV=new Vector<GraphWindow>();

 public NetcdfFile netcdfFile=null;
 /**
  * Set only when "conventions" matches one of the two ElVis values exactly.
  */
 private boolean elvis=false;

 /**
  * A failure while opening or parsing is only printed; the object still exists, holding whatever
  * windows were built before the exception.
  */
 public NetCDFProc( URL loc){
  try{
   netcdfFile=NetcdfFile.open(loc.toExternalForm());
   getNetCDF( netcdfFile );
  } catch(java.io.IOException io){
   System.out.println("NetCDFProc:  Could not load "+loc.getPath());
  } catch(Exception e){
   System.out.println("NetCDFProc:  Could not load "+loc.getPath());
  }
 }

 /**
  * Same as the URL constructor, except the message is skipped for an empty location and the stack
  * trace is always printed.
  */
 public NetCDFProc(String location){

  try{
   netcdfFile=NetcdfFile.open(location);
   getNetCDF( netcdfFile );
  } catch(Exception e){
   if(location.length()>0){
    System.out.println(e);
    System.out.println(location+" - could not get file.");
   }
   e.printStackTrace();
  }
 }

 private void getNetCDF(NetcdfFile netcdfFile){
  String loc=netcdfFile.getLocation();

  Attribute att=netcdfFile.findGlobalAttribute("conventions");
  if(att!=null){
   if(att.getStringValue().equals("w3.pppl.gov/elvis/format")){
    System.out.println("ElVis file");
    elvis=true;
    // Returning here keeps the plain single-window fallback below from also running.
    elvisFile(netcdfFile);
    return;
   }
   if(att.getStringValue().equals("w3.pppl.gov/elvis/format2")){
    System.out.println("ElVis embedded template file");
    elvis=true;
    elvisEmbeddedFile(netcdfFile);
    return;
   }
  }

  // plain NetCDF file shown in a single fxi plot
   gw=new GraphWindow(loc);
   // Type 2 is the value elvisFile uses for graphType "fxi".
   gw.setType(2);
   gw.setLayout(1,1);
   gwV.addElement(gw);
 }

 private void elvisEmbeddedFile(NetcdfFile netcdfFile){
  Data1D d;
  Fx fx;
  Variable vx=null;
  gw=new GraphWindow("hello");

  // The "rows", "columns" and "name" global attributes must exist; a missing one throws
  // NullPointerException, which the constructor catches and prints.
  int rows=netcdfFile.findGlobalAttribute("rows").getNumericValue().intValue();
  int columns=netcdfFile.findGlobalAttribute("columns").getNumericValue().intValue();
  gw.setLayout(rows,columns);
  gw.setType(1);

  String name=netcdfFile.findGlobalAttribute("name").getStringValue();

  gw.setName(name);
  gwV.addElement(gw);

  // The variable named "x" must come before the curves that use it; until then vx is null, and
  // createDataset1D prints the resulting exception and returns null.
  for(Variable v:netcdfFile.getVariables()){
   String varName=v.getName();
   if(varName.equals("x")){
    vx=v;
    // skip over x as it will be added to temp data1d y
   } else {
    String graphName=getVariableAttributeString(v,"long_name",true);

    // A missing row or column attribute reads as 0.
    int row=getVariableAttributeInt(v,"row");
    int col=getVariableAttributeInt(v,"column");

    String title=getVariableAttributeString(v,"title",true);
    String xLabel=getVariableAttributeString(v,"xlabel",true);
    String yLabel=getVariableAttributeString(v,"ylabel",true);

    d=createDataset1D(vx,v);

    fx=new Fx(varName);
    fx.setTitleLabel(title);
    fx.setXLabel(xLabel);
    fx.setYLabel(yLabel);

    fx.showLegend(false);
    fx.setPlotSize(0.84f,0.78f);

    gw.addGraph(fx,row,col);
    fx.addDataset(d);
   }
  }

 }


 /**
  * Makes a single pass over the variables in file order. Datasets, labels and whiteboard entries
  * pile up until a "graph" variable consumes them; labels and the whiteboard are then reset for
  * the next graph, while datasets stay available to later graphs by position.
  */
 private void elvisFile(NetcdfFile netcdfFile){
  Data1D d;
  Data1DIndex d1;
  Data1DContour contour;

  Fx fx=null,fx1=null;
  Fx2D fx2D=null;
  Contour contour2D=null;
  String graphType;

  // A graph's integer data are positions in this vector; a dataset variable with an unrecognised
  // datasetType adds nothing, so it does not take up a position.
  Vector<Data1D> dataset=new Vector<Data1D>();

  Vector<GLabel> glabels=new Vector<GLabel>();

  int[] datasetIndex;
  GLabel indexLabel=null;

  // Holds whiteboard and highlight entries until the next graph of a known type takes it; a fresh
  // one then replaces it.
  WhiteBoard whiteboard=new WhiteBoard();
  float originX,originY,plotWidth,plotHeight,xRangeMin,xRangeMax,yRangeMin,yRangeMax,labelHeight;
  int xRangeFlag,yRangeFlag;
  int row,column;



  for(Variable v:netcdfFile.getVariables()){
   String cat=getVariableAttributeString(v,"category");

   if(cat.equals("graphWindow")){
    String name=getVariableAttributeString(v,"name");

    gw=new GraphWindow(name);
    gwV.addElement(gw);

    row=getVariableAttributeInt(v,"rows");
    column=getVariableAttributeInt(v,"columns");

    gw.setLayout(row,column);

    graphType=getVariableAttributeString(v,"graphType");

    // Any other graphType leaves the window's type as set by its constructor.
    if(graphType.equals("fx"))
     gw.setType(1);
    else if(graphType.equals("fxi"))
     gw.setType(2);

    continue;
   }

   if(cat.equals("dataset")){
    String datasetType=getVariableAttributeString(v,"datasetType");

    if(datasetType.equals("1D")){
     d=createDataset1D(v);
     dataset.addElement(d);
    } else if (datasetType.equals("1DIndex")){
     d1=createDataset1DIndex(v);
     dataset.addElement(d1);
    } else if (datasetType.equals("1DContour")){
     contour=createDataset1DContour(v);
     dataset.addElement(contour);
    }
    continue;
   }

   if(cat.equals("label")){
    float x=(float)getVariableAttributeDouble(v,"x");
    float y=(float)getVariableAttributeDouble(v,"y");

    String font=getVariableAttributeString(v,"font");
    String style=getVariableAttributeString(v,"style");
    labelHeight=(float)getVariableAttributeDouble(v,"height");

    Color color=getVariableAttributeColor(v,"color");
    String txt=getVariableAttributeString(v,"text",true);

    float rotation=0;

    GLabel gl=new GLabel(txt,x,y,font,style,labelHeight,color,rotation);

    // A label whose variable name ends in "index" becomes the index label, which only fxi and
    // surface graphs use; other labels are added to the next graph of any type.
    if(v.getName().endsWith("index")){
     indexLabel=gl;
    } else {
     glabels.addElement(gl);
    }

    continue;
   }

   if(cat.equals("graph")){
    String name=getVariableAttributeString(v,"name",true);
    String title=getVariableAttributeString(v,"title",true);

    row=getVariableAttributeInt(v,"row");
    column=getVariableAttributeInt(v,"column");

    // Names with spaces fall back to their underscore form, so "X_Label" is found too.
    String xLabel=getVariableAttributeString(v,"X Label",true);
    String yLabel=getVariableAttributeString(v,"Y Label",true);
    String zLabel=getVariableAttributeString(v,"Z Label",true);

    graphType=getVariableAttributeString(v,"graphType");

    originX=(float)getVariableAttributeDouble(v,"plotOriginX");
    originY=(float)getVariableAttributeDouble(v,"plotOriginY");

    plotWidth=(float)getVariableAttributeDouble(v,"plotWidth");
    plotHeight=(float)getVariableAttributeDouble(v,"plotHeight");

    String showLegend=getVariableAttributeString(v,"showLegend");

    xRangeFlag=getVariableAttributeInt(v,"xRangeFlag");
    xRangeMin=(float)getVariableAttributeDouble(v,"xRangeMin");
    xRangeMax=(float)getVariableAttributeDouble(v,"xRangeMax");

    yRangeFlag=getVariableAttributeInt(v,"yRangeFlag");
    yRangeMin=(float)getVariableAttributeDouble(v,"yRangeMin");
    yRangeMax=(float)getVariableAttributeDouble(v,"yRangeMax");
    boolean showLegendOutline=true;
    float legendOriginX=-1.0f,legendOriginY=-1.0f;
    
    // Without showLegendOutline the legend origin stays at the -1 sentinel, and the legend block
    // below is skipped.
    if(v.findAttribute("showLegendOutline")!=null){
     showLegendOutline=getVariableAttributeBoolean(v,"showLegendOutline");
     legendOriginX=(float)getVariableAttributeDouble(v,"legendOriginX");
     legendOriginY=(float)getVariableAttributeDouble(v,"legendOriginY");
    }
    Fxi fxi;

    fx=null;
    fx1=null;
    fx2D=null;
    contour2D=null;

    // The graph variable's own values select datasets: values {0,2} take the first and third
    // datasets read so far.
    datasetIndex=getVariableInt(v);

    if(graphType.equals("fx")){
     // fx and fx1 refer to the same object, so the shared settings below apply to this graph.
     fx=fx1=new Fx(name);
     gw.addGraph(fx1,row,column);

     for(int i=0;i<datasetIndex.length;i++){
      Data1D dat=dataset.elementAt(datasetIndex[i]);
      fx1.addDataset(dat);
     }
     fx1.whiteboard=whiteboard;
     whiteboard=new WhiteBoard();

    } else if(graphType.equals("colormap")) {
     System.out.println("reading colormap");
     ColorMap cm=new ColorMap(name);
     fx=cm;

     for(int i=0;i<datasetIndex.length;i++){
      // The cast requires a Data1DIndex at that position; a plain Data1D there throws
      // ClassCastException.
      Data1DIndex dat=(Data1DIndex)dataset.elementAt(datasetIndex[i]);
      cm.addDataset(dat);
     }

     cm.whiteboard=whiteboard;
     whiteboard=new WhiteBoard();

     gw.addGraph(cm,row,column);

     // set color map points
     int numPoints=getVariableAttributeInt(v,"mapColorPoints");

     // The loop runs numPoints-1 times: with mapColorPoints = 3 it reads mapColor0/mapColorPoint0
     // and mapColor1/mapColorPoint1 only. With the attribute missing, numPoints is 0 and no points
     // are set.
     for(int i=0;i<numPoints-1;i++){
      Color c=getVariableAttributeColor(v,"mapColor"+i);
      double p=getVariableAttributeDouble(v,"mapColorPoint"+i);

      cm.setColorPoint((float)p,c);
     }
     cm.setZLabel(zLabel);
    } else if(graphType.equals("contour")) {
     System.out.println("reading contour");
     contour2D=new Contour(name);
     fx=contour2D;

     gw.addGraph(contour2D,row,column);

     for(int i=0;i<datasetIndex.length;i++){
      Data1DContour dat=(Data1DContour)dataset.elementAt(datasetIndex[i]);
      contour2D.addDataset(dat);
     }

     contour2D.whiteboard=whiteboard;
     whiteboard=new WhiteBoard();

     contour2D.setLegendTitle(zLabel);

    } else if(graphType.equals("fxi") || graphType.equals("surface")) {
     // "surface" also builds an Fxi here; the Surface wrapping it is added after beautify below.
     fx=fxi=new Fxi(name);
     fxi.setIndexLabel(indexLabel);

     gw.addGraph(fxi,row,column);

     fxi.whiteboard=whiteboard;
     whiteboard=new WhiteBoard();

     for(int i=0;i<datasetIndex.length;i++){
      Data1DIndex dat=(Data1DIndex)dataset.elementAt(datasetIndex[i]);
      fxi.addDataset(dat);
     }
     // Called after all datasets are added, so it sees all of them.
     fxi.globalMinMax();
    } else if(graphType.equals("fx2d")) {
     System.out.println("reading fx2d");
     fx2D=new Fx2D(name);
     fx=fx2D;

     gw.addGraph(fx2D,row,column);

     fx2D.setIndexLabel(zLabel);
     fx2D.whiteboard=whiteboard;
     whiteboard=new WhiteBoard();

     for(int i=0;i<datasetIndex.length;i++){
      Data1DIndex dat=(Data1DIndex)dataset.elementAt(datasetIndex[i]);
      fx2D.addDataset(dat);
     }
    }

    // The pending labels go to this graph only; clearing them and indexLabel keeps them off the
    // next graph.
    for(int i=0;i<glabels.size();i++){
     fx.addLabel(glabels.elementAt(i));
    }

    glabels.removeAllElements();
    indexLabel=null;

    fx.setTitleLabel(title);
    fx.setXLabel(xLabel);
    fx.setYLabel(yLabel);

    fx.setPlotOrigin(originX,originY);
    fx.setPlotSize(plotWidth,plotHeight);

    // The -1 sentinel means showLegendOutline was absent, so legend placement is left alone.
    if(legendOriginX!=-1.0f){
     fx.showLegendOutline(showLegendOutline);
     fx.legend.originX=legendOriginX;
     fx.legend.originY=legendOriginY;
    }
    
    // Only a flag of exactly 1 applies the range; any other value, including the 0 read for a
    // missing flag, leaves the range untouched here.
    if(xRangeFlag==1){
     fx.setXRange(xRangeMin,xRangeMax);
    }
    if(yRangeFlag==1){
     fx.setYRange(yRangeMin,yRangeMax);
    }

    // Only the exact string "false" hides the legend; a missing attribute reads as "" and shows
    // it.
    if(showLegend.equals("false")){
     fx.showLegend(false);
    } else {
     fx.showLegend(true);
    }
    // Runs after ranges and labels are set and before the Surface wraps the Fxi, so the surface
    // gets the finished graph.
    fx.beautify();

    if(graphType.equals("surface")){
     Surface s=new Surface(name,(Fxi)fx,true);
     // The surface is placed at the Fxi's row and column fields.
     gw.addGraph(s,fx.row,fx.column);
    } else if(graphType.equals("fx2d")){
     fx2D.setGraphType(getVariableAttributeInt(v,"presentation"));
    }

    continue;
   }

   if(cat.equals("whiteboard")){
    // The entry joins the pending whiteboard and is handed to the next graph.
    whiteboard.addDataset(createWhiteboardDataset(v));
    continue;
   }

   if(cat.equals("highlightIndex")){
    int highlightIndex,highlightFirst,highlightLast,highlightStyle,highlightThickness;
    Color highlightColor;

    highlightIndex=getVariableAttributeInt(v,"highlightIndex");
    highlightFirst=getVariableAttributeInt(v,"highlightFirst");
    highlightLast=getVariableAttributeInt(v,"highlightLast");
    highlightStyle=getVariableAttributeInt(v,"highlightStyle");
    highlightColor=getVariableAttributeColor(v,"highlightColor");
    highlightThickness=getVariableAttributeInt(v,"highlightThickness");

    // Six parallel lists: one highlight entry occupies the same position in each.
    whiteboard.highlightIndex.add(new Integer(highlightIndex));
    whiteboard.highlightStart.add(new Integer(highlightFirst));
    whiteboard.highlightEnd.add(new Integer(highlightLast));
    whiteboard.highlightStyle.add(new Integer(highlightStyle));
    whiteboard.highlightColor.add(highlightColor);
    whiteboard.highlightThickness.add(new Integer(highlightThickness));

    continue;
   }

  }
 }




 /**
  * Expects three space-separated integers, as written by colorEncode: "255 128 0" gives
  * Color(255,128,0). Extra parts are ignored; fewer than three, or non-integers, throw.
  */
 private Color getVariableAttributeColor(Variable v,String name){
  String color=getVariableAttributeString(v,name);
  String[] rgb=color.split(" ");
  int[] c={0,0,0};

  for(int i=0;i<3;i++){
   c[i]=new Integer(rgb[i]).intValue();
  }
  return new Color(c[0],c[1],c[2]);
 }


 private String getVariableAttributeString(Variable v,String name){
  return getVariableAttributeString(v,name,false);
 }

 private String getVariableAttributeString(Variable v,String name,boolean convertUnicode){
  String result=new String("");

  Attribute att=v.findAttribute(name);
  if(att==null) att=v.findAttribute(name.replace(' ','_'));

  if(att!=null){
   result=att.getStringValue();
  }

  if(!convertUnicode)
   return result;

  String input=result;
  try{
   // Positions come from the unchanged input, while replaceFirst edits result, so the escapes are
   // replaced one by one in order of appearance.
   for(int i=0;i<input.length()-1;i++){
    if(input.charAt(i)=='\\'&&input.charAt(i+1)=='u'){
     String s=input.substring(i+2,i+6);
     System.out.println("Recognized Unicode: "+s);
     int t=Integer.parseInt(s,16);
     char c=(char)t;
     result=result.replaceFirst("\\\\u"+s,java.util.regex.Matcher.quoteReplacement(Character.toString(c)));
    }
   }
  } catch (Exception EE){
   // A short or non-hex escape throws, and the undecoded text is returned.
   return input;
  }

  System.out.println("getVariableAttributeString: "+name+" = "+input);
  return result;
 }

 /**
  * Only the exact string "true" gives true; a missing attribute or any other value gives false.
  */
 private boolean getVariableAttributeBoolean(Variable v,String name){
  String result;
  boolean bool=false;
 
  Attribute att=v.findAttribute(name);

  if(att!=null){
   result=att.getStringValue();
   bool=(result.compareTo("true")==0);
  }

  return bool;
 }

 private int getVariableAttributeInt(Variable v,String name){
  int c=0;

  Attribute att=v.findAttribute(name);

  if(att!=null){
   // The cast succeeds only when the attribute holds an Integer; other numeric types throw
   // ClassCastException. A missing attribute gives 0.
   c=(Integer)att.getNumericValue();
  }

  return c;
 }

 private double getVariableAttributeDouble(Variable v,String name){
  double c=0;

  Attribute att=v.findAttribute(name);

  if(att!=null){
   // Needs a double-typed attribute. The value passes through float, so 0.1 comes back as
   // 0.10000000149011612. A missing attribute gives 0.
   double dat=(Double)att.getNumericValue();
   c=(float)dat;
  }

  return c;
 }

 /**
  * Flattens all of the variable's values, in index order, into an int array; any failure returns
  * null.
  */
 private int[] getVariableInt(Variable v){
  int[] g=null;

  try{
   Array ndArray=v.read();
   Index ix=ndArray.getIndex();

   g=new int[(int)ix.getSize()];

   for(int i=0;i<(int)ix.getSize();i++){
    g[i]=ndArray.getInt(ix.set(i));
   }
  } catch (Exception e){}

  return g;
 }

 /**
  * Reads drawing style, arrow, highlight range and translation attributes, plus the variable's 2-D
  * double data. Missing numeric attributes read as 0, but the "color" attribute must be valid. Any
  * exception while reading the data is printed and null is returned.
  */
 private Data1D createWhiteboardDataset(Variable xVariable){
  String name;
  double aValues[][];
  Color c;
  int thickness,style,arrow;
  int highlightStart,highlightEnd;
  double transWidth,transHeight;

  name=getVariableAttributeString(xVariable,"name");
  c=getVariableAttributeColor(xVariable,"color");
  thickness=getVariableAttributeInt(xVariable,"thickness");
  style=getVariableAttributeInt(xVariable,"style");
  arrow=getVariableAttributeInt(xVariable,"arrow");

  highlightStart=getVariableAttributeInt(xVariable,"highlightStart");
  highlightEnd=getVariableAttributeInt(xVariable,"highlightEnd");
  transWidth=getVariableAttributeDouble(xVariable,"transWidth");
  transHeight=getVariableAttributeDouble(xVariable,"transHeight");

  Data1D d=null;

  try{
  Array ndArray=xVariable.read();
  int[] shape=ndArray.getShape();

  aValues=new double[shape[1]][shape[0]];
  // Data1D receives the array exactly as copyToNDJavaArray returns it, indexed
  // [shape[0]][shape[1]].
  aValues=(double[][])ndArray.copyToNDJavaArray();

  d=new Data1D(name,aValues);

  d.setColor(c);
  d.setThickness(thickness);
  d.setStyle(style);
  d.setArrow(arrow);

  d.highlightStart=highlightStart;
  d.highlightEnd=highlightEnd;
  d.transWidth=transWidth;
  d.transHeight=transHeight;

  } catch (Exception e){
          System.out.println(e);
  }

  return d;
 }


 /**
  * Reads 2-D double data into a Data1D. Styling is applied only when a "color" attribute exists,
  * so a variable without one keeps Data1D's own defaults. Errors are printed and null is returned.
  */
 private Data1D createDataset1D(Variable xVariable){
  String name;
  double aValues[][];
  Color c;
  int thickness,style;

  name=getVariableAttributeString(xVariable,"name",true);
  Data1D d=null;

  try{
  Array ndArray=xVariable.read();
  int[] shape=ndArray.getShape();

  aValues=new double[shape[1]][shape[0]];
  aValues=(double[][])ndArray.copyToNDJavaArray();

  d=new Data1D(name,aValues);

  if(xVariable.findAttribute("color")!=null){
   thickness=getVariableAttributeInt(xVariable,"thickness");
   style=getVariableAttributeInt(xVariable,"style");
   c=getVariableAttributeColor(xVariable,"color");
   boolean showLine=getVariableAttributeBoolean(xVariable,"showLine");
   boolean showMarker=getVariableAttributeBoolean(xVariable,"showMarker");

   d.setThickness(thickness);
   d.setStyle(style);
   d.setColor(c);
   d.showLine=showLine;
   d.showMarker=showMarker;
  }
  } catch (Exception e){
          System.out.println(e);
  }

  return d;
 }


/**
 * Builds a curve from two 1-D variables, each flattened separately; both must hold floats for the
 * casts to succeed. The name and styling come from the y variable.
 */
private Data1D createDataset1D(Variable xVariable,Variable yVariable){
 float xValues[],yValues[];
 String name;

 name=getVariableAttributeString(yVariable,"long_name",true);
 Data1D d=null;

 try{
   Array ndArray=xVariable.read();
   xValues=new float[(int)ndArray.getSize()];
   xValues=(float[])ndArray.copyTo1DJavaArray();

   ndArray=yVariable.read();
   yValues=new float[(int)ndArray.getSize()];
   yValues=(float[])ndArray.copyTo1DJavaArray();

   d=new Data1D(name,xValues,yValues);

   Color c;
   int thickness,style;

   if(yVariable.findAttribute("color")!=null){
    thickness=getVariableAttributeInt(yVariable,"thickness");
    style=getVariableAttributeInt(yVariable,"style");
    c=getVariableAttributeColor(yVariable,"color");

    boolean showLine=getVariableAttributeBoolean(yVariable,"showLine");
    boolean showMarker=getVariableAttributeBoolean(yVariable,"showMarker");

    d.setThickness(thickness);
    d.setStyle(style);
    d.setColor(c);

    d.showLine=showLine;
    d.showMarker=showMarker;
   }
  } catch (Exception e){
          System.out.println(e);
  }

 return d;
}


 /**
  * "index" defaults to 0 when missing; "index2" is read only if present and otherwise stays 0.
  */
 private Data1DIndex createDataset1DIndex(Variable xVariable){
  Data1DIndex d=null;
  String name;
  double aValues[][];
  float index,index2=0.0f;
  Color c;
  int thickness,style;

  name=getVariableAttributeString(xVariable,"name",true);
  index=(float)getVariableAttributeDouble(xVariable,"index");
  if(xVariable.findAttribute("index2")!=null){
   index2=(float)getVariableAttributeDouble(xVariable,"index2");
  }

  try{
   Array ndArray=xVariable.read();
   int[] shape=ndArray.getShape();

   aValues=new double[shape[1]][shape[0]];
   aValues=(double[][])ndArray.copyToNDJavaArray();

   d=new Data1DIndex(name,aValues,index,index2);

   if(xVariable.findAttribute("color")!=null){
    thickness=getVariableAttributeInt(xVariable,"thickness");
    style=getVariableAttributeInt(xVariable,"style");
    c=getVariableAttributeColor(xVariable,"color");
    boolean showLine=getVariableAttributeBoolean(xVariable,"showLine");
    boolean showMarker=getVariableAttributeBoolean(xVariable,"showMarker");

    d.setThickness(thickness);
    d.setStyle(style);
    d.setColor(c);
    d.showLine=showLine;
    d.showMarker=showMarker;
   }
  } catch (Exception e){
          System.out.println(e);
  }

  return d;
 }

 /**
  * Same reading as createDataset1D, plus an "elevation" attribute that defaults to 0 when absent.
  */
 private Data1DContour createDataset1DContour(Variable xVariable){
  Data1DContour d=null;
  String name;
  double aValues[][];
  float elevation=0.0f;
  Color c;
  int thickness,style;

  name=getVariableAttributeString(xVariable,"name",true);
  elevation=(float)getVariableAttributeDouble(xVariable,"elevation");

  try{
  Array ndArray=xVariable.read();
  int[] shape=ndArray.getShape();

  aValues=new double[shape[1]][shape[0]];
  aValues=(double[][])ndArray.copyToNDJavaArray();

  d=new Data1DContour(name,aValues,elevation);

  if(xVariable.findAttribute("color")!=null){
   thickness=getVariableAttributeInt(xVariable,"thickness");
   style=getVariableAttributeInt(xVariable,"style");
   c=getVariableAttributeColor(xVariable,"color");
   boolean showLine=getVariableAttributeBoolean(xVariable,"showLine");
   boolean showMarker=getVariableAttributeBoolean(xVariable,"showMarker");

   d.setThickness(thickness);
   d.setStyle(style);
   d.setColor(c);

   d.showLine=showLine;
   d.showMarker=showMarker;
  }
  } catch (Exception e){
          System.out.println(e);
  }

  return d;
 }

 public boolean isElVis(){
  return elvis;
 }

 /**
  * Returns the window created last, or null if none was built.
  */
 public GraphWindow getGraphWindow(){
  return gw;
 }

 public Vector<GraphWindow> getGraphWindowVector(){
  return gwV;
 }

 public NetcdfFile getNetcdfFile(){
  return netcdfFile;
 }

 /**
  * Gives "R G B" in decimal: Color(255,128,0) becomes "255 128 0", the form
  * getVariableAttributeColor parses.
  */
 public static String colorEncode(Color c){
  return new String(c.getRed()+" "+c.getGreen()+" "+c.getBlue());
 }

 public static String ASCIIEncode(String s){
  String temp="";
  for(int i=0;i<s.length();i++){
   String ch=Character.toString(s.charAt(i));
   if(ch.charAt(0)+127>255||ch.charAt(0)=='\\'){
    // Prefixing four zeros and keeping the last four characters pads short hex codes: "b5" becomes
    // "0000b5", then "00b5".
    String y="0000"+Integer.toHexString(ch.charAt(0));
    String x=y.substring(y.length()-4,y.length());
    ch="\\u"+x;
   }
   temp+=ch;
  }
  
  return temp;
 }
}
