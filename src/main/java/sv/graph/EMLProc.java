package sv.graph;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sv.whiteboard.WhiteBoard;

/**
 * Turns an EML (ElVis Markup Language) document into GraphWindows, the sibling of NetCDFProc.
 * Either constructor parses at once; errors are printed and the windows read so far are kept.
 * <p>
 * Layout read (what GraphWindow.writeEML writes); element names are matched without any
 * "math:" prefix:
 * <pre>
 * ElVisML conventions="w3.pppl.gov/elvis/format" (isElVis)
 *  GraphWindow name rows columns type [host application user id]
 *   Graph graphType(fx|fxi|colormap|contour|fx2d|surface) name title row column xLabel yLabel
 *         zLabel plotOriginX plotOriginY plotWidth plotHeight showLegend showLegendOutline
 *         legendOriginX legendOriginY xRangeFlag xRangeMin xRangeMax yRangeFlag yRangeMin
 *         yRangeMax xScale yScale (3 linear, 4 log) presentation (fx2d)
 *    Label text x y font style height color rotation index(true: the Fxi index label)
 *    Dataset name datasetType(1D|1DIndex|1DContour) index index2 elevation color thickness style
 *            showLine showMarker; children X and Y hold blank-separated numbers
 *    WhiteBoardItem name color thickness style arrow highlightStart highlightEnd transWidth
 *            transHeight; children X, Y
 *    Highlight highlightIndex highlightFirst highlightLast highlightStyle highlightColor
 *            highlightThickness
 *    ColorPoint point color (colormap stops)
 *    fx ... (handed to the graph's readXML)
 *   DataTable title index xLocation yLocation (as in DataTable's comment; Table items may be
 *            Item="v" attributes or Item value="v" children)
 * </pre>
 * Colours are "R G B" (0-255) or "r, g, b" / "r g b" (0-1 floats). With no GraphWindow element
 * the whole document is one window named after the file. An ElvisGraphFrame root is a NetCDF
 * template and gives no window.
 */
public class EMLProc {
 private Vector<GraphWindow> gwV=new Vector<GraphWindow>();
 private boolean elvis=false;

 public EMLProc(URL url){
  try{
   parse(url.openStream(),url.toString());
  } catch(Exception e){
   System.out.println("EMLProc:  Could not load "+url+" "+e);
  }
 }

 public EMLProc(String path){
  try{
   parse(new FileInputStream(path),path);
  } catch(Exception e){
   System.out.println("EMLProc:  Could not load "+path+" "+e);
  }
 }

 public Vector<GraphWindow> getGraphWindowVector(){
  return gwV;
 }

 public boolean isElVis(){
  return elvis;
 }

 private void parse(InputStream in,String fileName) throws Exception {
  String text;
  try{
   text=new String(in.readAllBytes(),"UTF-8");
  } finally {
   in.close();
  }
  DocumentBuilderFactory f=DocumentBuilderFactory.newInstance();
  Element root=f.newDocumentBuilder().parse(new InputSource(new StringReader(itemsToElements(text)))).getDocumentElement();
  if(local(root).equals("ElvisGraphFrame")){
   System.out.println("EMLProc:  "+fileName+" is a NetCDF template, not EML");
   return;
  }
  elvis=root.getAttribute("conventions").equals(GraphWindow.CONVENTIONS);
  Vector<Element> windows=descendants(root,"GraphWindow");
  if(windows.isEmpty()) windows.add(root);
  for(Element w:windows) window(w,fileName);
 }

 /**
  * The DataTable example writes its items as repeated Item="v" attributes of Table, which no XML
  * parser accepts. They are moved into Item value="v" children before parsing.
  */
 private static String itemsToElements(String text){
  Matcher m=Pattern.compile("<((?:[\\w.-]+:)?Table)(\\s[^>]*?)?(/?)>").matcher(text);
  Pattern item=Pattern.compile("\\sItem\\s*=\\s*\"([^\"]*)\"");
  StringBuffer out=new StringBuffer();
  while(m.find()){
   String attrs=m.group(2)==null?"":m.group(2);
   Matcher i=item.matcher(attrs);
   StringBuilder items=new StringBuilder();
   while(i.find()) items.append("<Item value=\"").append(i.group(1)).append("\"/>");
   if(items.length()==0) continue;
   String tag="<"+m.group(1)+i.replaceAll("")+">"+items+(m.group(3).isEmpty()?"":"</"+m.group(1)+">");
   m.appendReplacement(out,Matcher.quoteReplacement(tag));
  }
  m.appendTail(out);
  return out.toString();
 }

 /**
  * One GraphWindow. Without rows/columns/type attributes the layout covers every cell used, and
  * the type is 2 when an indexed graph is present, 7 for tables only, else 1.
  */
 private void window(Element w,String fileName){
  Vector<Element> graphs=descendants(w,"Graph"),tables=descendants(w,"DataTable");
  int rows=1,columns=1,type=graphs.isEmpty()&&!tables.isEmpty()?7:1;
  for(Element g:graphs){
   rows=Math.max(rows,num(g,"row",0)+1);
   columns=Math.max(columns,num(g,"column",0)+1);
   if(g.getAttribute("graphType").matches("fxi|fx2d|surface|colormap")) type=2;
  }
  for(Element t:tables){
   rows=Math.max(rows,num(t,"yLocation",0)+1);
   columns=Math.max(columns,num(t,"xLocation",0)+1);
  }
  GraphWindow gw=new GraphWindow(w.hasAttribute("name")?w.getAttribute("name"):fileName);
  gw.setLayout(num(w,"rows",rows),num(w,"columns",columns));
  gw.setType(num(w,"type",type));
  if(w.hasAttribute("host")) gw.host=w.getAttribute("host");
  if(w.hasAttribute("application")) gw.application=w.getAttribute("application");
  if(w.hasAttribute("user")) gw.user=w.getAttribute("user");
  if(w.hasAttribute("id")) gw.id=w.getAttribute("id");
  gwV.addElement(gw);
  for(Element g:graphs){
   try{
    graph(gw,g);
   } catch(Exception e){
    System.out.println("EMLProc:  graph "+g.getAttribute("name")+" not read: "+e);
   }
  }
  for(Element t:tables){
   try{
    table(gw,t);
   } catch(Exception e){
    System.out.println("EMLProc:  table "+t.getAttribute("title")+" not read: "+e);
   }
  }
 }

 /** One Graph element, built as NetCDFProc.elvisFile builds the same graphType. */
 private void graph(GraphWindow gw,Element g){
  String type=g.getAttribute("graphType"),name=g.getAttribute("name"),zLabel=g.getAttribute("zLabel");
  int row=num(g,"row",0),column=num(g,"column",0);
  Fx fx;
  if(type.equals("colormap")) fx=new ColorMap(name);
  else if(type.equals("contour")) fx=new Contour(name);
  else if(type.equals("fx2d")) fx=new Fx2D(name);
  else if(type.equals("fxi")||type.equals("surface")) fx=new Fxi(name);
  else fx=new Fx(name);
  gw.addGraph(fx,row,column);

  WhiteBoard whiteboard=new WhiteBoard();
  for(Element c:children(g,null)){
   String n=local(c);
   if(n.equals("Label")){
    GLabel label=new GLabel(c.getAttribute("text"),num(c,"x",0f),num(c,"y",0f),attr(c,"font","Serif"),
      attr(c,"style","Bold"),num(c,"height",0.04f),color(attr(c,"color","0 0 0")),num(c,"rotation",0f));
    if(c.getAttribute("index").equals("true")&&fx instanceof Fxi) ((Fxi)fx).setIndexLabel(label);
    else fx.addLabel(label);
   } else if(n.equals("Dataset")){
    Data1D d=dataset(c);
    if(fx instanceof Fxi) ((Fxi)fx).addDataset((Data1DIndex)d);
    else fx.addDataset(d);
   } else if(n.equals("WhiteBoardItem")){
    Data1D d=new Data1D(c.getAttribute("name"),xy(c));
    d.setColor(color(attr(c,"color","0 0 0")));
    d.setThickness(num(c,"thickness",1));
    d.setStyle(num(c,"style",0));
    d.setArrow(num(c,"arrow",0));
    d.highlightStart=num(c,"highlightStart",-1);
    d.highlightEnd=num(c,"highlightEnd",-1);
    d.transWidth=num(c,"transWidth",0f);
    d.transHeight=num(c,"transHeight",0f);
    whiteboard.addDataset(d);
   } else if(n.equals("Highlight")){
    whiteboard.highlightIndex.add(num(c,"highlightIndex",0));
    whiteboard.highlightStart.add(num(c,"highlightFirst",0));
    whiteboard.highlightEnd.add(num(c,"highlightLast",0));
    whiteboard.highlightStyle.add(num(c,"highlightStyle",0));
    whiteboard.highlightColor.add(color(attr(c,"highlightColor","0 0 0")));
    whiteboard.highlightThickness.add(num(c,"highlightThickness",1));
   } else if(n.equals("ColorPoint")&&fx instanceof ColorMap){
    ((ColorMap)fx).setColorPoint(num(c,"point",0f),color(c.getAttribute("color")));
   } else if(n.equals("fx")){
    fx.readXML(c);
   }
  }
  fx.whiteboard=whiteboard;
  if(g.hasAttribute("zLabel")){
   if(fx instanceof ColorMap) ((ColorMap)fx).setZLabel(zLabel);
   else if(fx instanceof Contour) ((Contour)fx).setLegendTitle(zLabel);
   else if(fx instanceof Fx2D) ((Fx2D)fx).setIndexLabel(zLabel);
  }
  if(fx instanceof Fxi) fx.globalMinMax();

  if(g.hasAttribute("title")) fx.setTitleLabel(g.getAttribute("title"));
  if(g.hasAttribute("xLabel")) fx.setXLabel(g.getAttribute("xLabel"));
  if(g.hasAttribute("yLabel")) fx.setYLabel(g.getAttribute("yLabel"));
  fx.setPlotOrigin(num(g,"plotOriginX",fx.plotOriginX),num(g,"plotOriginY",fx.plotOriginY));
  fx.setPlotSize(num(g,"plotWidth",fx.plotWidth),num(g,"plotHeight",fx.plotHeight));
  if(g.hasAttribute("showLegendOutline")){
   fx.showLegendOutline(g.getAttribute("showLegendOutline").equals("true"));
   fx.legend.originX=num(g,"legendOriginX",fx.legend.originX);
   fx.legend.originY=num(g,"legendOriginY",fx.legend.originY);
  }
  if(num(g,"xScale",Fx.LINEAR)==Fx.LOGARITHMIC) fx.setXScaleStyle(Fx.LOGARITHMIC);
  if(num(g,"yScale",Fx.LINEAR)==Fx.LOGARITHMIC) fx.setYScaleStyle(Fx.LOGARITHMIC);
  if(num(g,"xRangeFlag",0)==1) fx.setXRange(num(g,"xRangeMin",0f),num(g,"xRangeMax",0f));
  if(num(g,"yRangeFlag",0)==1) fx.setYRange(num(g,"yRangeMin",0f),num(g,"yRangeMax",0f));
  fx.showLegend(!g.getAttribute("showLegend").equals("false"));
  fx.beautify();

  if(type.equals("surface")) gw.addGraph(new Surface(name,(Fxi)fx,true),row,column);
  else if(fx instanceof Fx2D&&g.hasAttribute("presentation")) ((Fx2D)fx).setGraphType(num(g,"presentation",0));
 }

 /** A Dataset element: a Data1D, Data1DIndex or Data1DContour, styled only when it has a colour. */
 private Data1D dataset(Element c){
  String name=c.getAttribute("name"),type=c.getAttribute("datasetType");
  float[] x=floats(c,"X"),y=floats(c,"Y");
  int n=Math.min(x.length,y.length);
  x=Arrays.copyOf(x,n);
  y=Arrays.copyOf(y,n);
  Data1D d;
  if(type.equals("1DIndex")) d=new Data1DIndex(name,n,x,y,num(c,"index",0f),num(c,"index2",0f));
  else if(type.equals("1DContour")) d=new Data1DContour(name,xy(c),num(c,"elevation",0f));
  else d=new Data1D(name,n,x,y);
  if(c.hasAttribute("color")){
   d.setColor(color(c.getAttribute("color")));
   d.setThickness(num(c,"thickness",1));
   d.setStyle(num(c,"style",0));
   d.showLine=c.getAttribute("showLine").equals("true");
   d.showMarker=c.getAttribute("showMarker").equals("true");
  }
  return d;
 }

 /**
  * A DataTable element as in DataTable's comment. A rows list adds a leading label column; its
  * first entry is the corner cell when it has nRows+1 entries.
  */
 private void table(GraphWindow gw,Element t){
  Element tab=children(t,"Table").isEmpty()?null:children(t,"Table").get(0);
  int nRows=tab==null?0:num(tab,"nRows",0),nColumns=tab==null?0:num(tab,"nColumns",0);
  String[] rows=tab!=null&&tab.hasAttribute("rows")?tab.getAttribute("rows").split(",",-1):null;
  String[] names=tab==null?new String[0]:tab.getAttribute("columns").split(",",-1);
  int off=rows==null?0:1,all=nColumns+off;
  DataTable dt=new DataTable(nRows+1,all);
  boolean[] label=new boolean[all];
  Color[] back=new Color[all],fore=new Color[all];
  for(Element c:children(t,null)){
   String n=local(c);
   if(n.equals("TopString")) dt.addTopText(text(c));
   else if(n.equals("BottomString")) dt.addBottomText(text(c));
   else if(n.equals("RowLabel")) label[num(c,"index",0)]=c.getAttribute("label").equals("true");
   else if(n.equals("RowColor")) back[num(c,"index",0)]=color(c.getAttribute("color"));
   else if(n.equals("FontColor")) fore[num(c,"index",0)]=color(c.getAttribute("color"));
  }
  for(int c=0;c<all;c++) dt.setRowLabels(c,label[c],back[c],fore[c],null);
  if(rows!=null){
   int s=rows.length>nRows?1:0;
   dt.setValue(0,0,s==1?rows[0].trim():"");
   for(int r=1;r<=nRows;r++) dt.setValue(r,0,r-1+s<rows.length?rows[r-1+s].trim():"");
  }
  for(int c=0;c<nColumns;c++) dt.setValue(0,c+off,c<names.length?names[c].trim():"");
  Vector<Element> items=tab==null?new Vector<Element>():children(tab,"Item");
  for(int k=0;k<items.size()&&k<nRows*nColumns;k++) dt.setValue(k/nColumns+1,k%nColumns+off,items.get(k).getAttribute("value"));
  dt.headerize();
  dt.name=attr(t,"title","table");
  dt.setTitleLabel(dt.name);
  gw.addGraph(dt,num(t,"yLocation",0),num(t,"xLocation",0));
 }

 /** A TopString or BottomString: its value with its alignment. */
 private static JTextField text(Element c){
  JTextField f=new JTextField(c.getAttribute("value"));
  f.setEditable(false);
  String a=c.getAttribute("alignment");
  f.setHorizontalAlignment(a.equals("center")?JTextField.CENTER:a.equals("right")?JTextField.RIGHT:JTextField.LEFT);
  return f;
 }

 /** "R G B" integers 0-255, or floats 0-1 ("r, g, b" or "r g b") when one has a '.' and none exceeds 1. */
 static Color color(String s){
  String[] p=s.trim().split("[,\\s]+");
  float[] v=new float[3];
  boolean floats=false,unit=true;
  for(int i=0;i<3;i++){
   v[i]=Float.parseFloat(p[i]);
   floats|=p[i].contains(".");
   unit&=v[i]<=1f;
  }
  return floats&&unit?new Color(v[0],v[1],v[2]):new Color((int)v[0],(int)v[1],(int)v[2]);
 }

 /** The numbers of the first child element with this local name (none: empty). */
 private static float[] floats(Element e,String name){
  Vector<Element> v=children(e,name);
  String s=v.isEmpty()?"":v.get(0).getTextContent().trim();
  if(s.isEmpty()) return new float[0];
  String[] p=s.split("[,\\s]+");
  float[] f=new float[p.length];
  for(int i=0;i<p.length;i++) f[i]=Float.parseFloat(p[i]);
  return f;
 }

 /** The X and Y children as the [2][n] array (row 0 x, row 1 f(x)) of Data1D(String,double[][]). */
 private static double[][] xy(Element e){
  float[] x=floats(e,"X"),y=floats(e,"Y");
  double[][] a=new double[2][Math.min(x.length,y.length)];
  for(int i=0;i<a[0].length;i++){
   a[0][i]=x[i];
   a[1][i]=y[i];
  }
  return a;
 }

 private static String attr(Element e,String name,String def){
  return e.hasAttribute(name)?e.getAttribute(name):def;
 }

 private static int num(Element e,String name,int def){
  return e.hasAttribute(name)?(int)Float.parseFloat(e.getAttribute(name).trim()):def;
 }

 private static float num(Element e,String name,float def){
  return e.hasAttribute(name)?Float.parseFloat(e.getAttribute(name).trim()):def;
 }

 /** Element name without any "prefix:". */
 private static String local(Node n){
  String s=n.getNodeName();
  return s.substring(s.indexOf(':')+1);
 }

 /** Child elements with this local name (null: all). */
 private static Vector<Element> children(Element e,String name){
  Vector<Element> v=new Vector<Element>();
  for(Node n=e.getFirstChild();n!=null;n=n.getNextSibling()){
   if(n instanceof Element&&(name==null||local(n).equals(name))) v.add((Element)n);
  }
  return v;
 }

 private static Vector<Element> descendants(Element e,String name){
  Vector<Element> v=new Vector<Element>();
  NodeList l=e.getElementsByTagName("*");
  for(int i=0;i<l.getLength();i++) if(local(l.item(i)).equals(name)) v.add((Element)l.item(i));
  return v;
 }
}
