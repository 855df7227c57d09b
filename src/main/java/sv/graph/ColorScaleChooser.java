package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Editor for a gradient built from colour points. Positions are normalised to 0..1 and kept in
 * ascending order, and the first and last points are fixed bounds that cannot be dragged or
 * removed.
 */
class ColorScaleChooser extends JComponent {

  /**
   * Parallel to points: colors.get(i) is the colour of points.get(i), so every insert or remove
   * must touch both lists at the same index.
   */
  private ArrayList colors;
  private ArrayList points;

  /**
   * Set only by setColorPoints; used to map normalised positions back to absolute values for
   * labels and getPointArray.
   */
  private float absmin, absmax;

  private int selectedPointIndex = 0;
  private boolean isDragging = false;
  private EventListenerList eventListeners;

  /**
   * These starting values only hold until the first paint; paintComponent recomputes them from the
   * current size, and hit testing reads whatever the last paint stored.
   */
  private int SCALE_GRAPHIC_Y = 10;
  private int SCALE_GRAPHIC_W = 400;
  private int SCALE_GRAPHIC_H = 30;
  private int ARROW_Y = SCALE_GRAPHIC_Y + SCALE_GRAPHIC_H;
  private int ARROW_W = 15;
  private int ARROW_H = 10;

  /**
   * Constructs a <code>ColorScaleChooser</code>.
   */
  public ColorScaleChooser() {
    createColorScaleChooser();
  }

  private void createColorScaleChooser() {

    eventListeners = new EventListenerList();

    setLayout(null);
    setPreferredSize(new Dimension(490, 300));
    setMinimumSize(new Dimension(200, 100));
    setBorder(new TitledBorder("Gradient Scale"));

    colors = new ArrayList();
    colors.add(Color.red);
    colors.add(Color.blue);

    points = new ArrayList();
    points.add(new Float(0.0f));
    points.add(new Float(1.0f));

    // Takes focus on press so the thicker focus outline of the selected marker can appear.
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        requestFocusInWindow(); // necessary for custom make these components focused on mouseclick
      }
      public void mousePressed(MouseEvent evt) {
        requestFocusInWindow();
      }
    });

    // The selected marker's stroke depends on isFocusOwner, so any focus change needs a repaint.
    addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) { repaint(); }
      public void focusGained(FocusEvent evt) { repaint(); }
    });

    // add, remove and select colour points
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        // determine index from click
        int index = getIndexFromClick(evt.getX(), evt.getY());

        // A single click off every marker adds a white point at the click; a double click on an
        // inner marker removes it. For a width of 440 the scale starts at x=20, so a click at
        // x=120 gives 100/400 = 0.25. A click beside the scale adds its point just inside the
        // nearer bound, where a drag stops.
        if(evt.getClickCount() == 1 && index == -1) {
          // define new colour point
          int x = getWidth()/2 - SCALE_GRAPHIC_W/2;
          float newPos = (float)(evt.getX()-x)/SCALE_GRAPHIC_W;
          if(newPos > 1f) newPos = 0.97f;
          if(newPos < 0f) newPos = 0.03f;
          setColorPoint(newPos, Color.white);

          // Float.equals compares values, so a fresh Float finds the point just stored at newPos.
          selectedPointIndex = points.indexOf(new Float(newPos));
        } else if(evt.getClickCount() == 2 && index != -1 && index != 0 && index != points.size()-1) {
          // remove colour point
          setColorPoint((Float)points.get(index), null);
        }

        repaint();
      }

      public void mousePressed(MouseEvent evt) {
        // determine index from click
        int index = getIndexFromClick(evt.getX(), evt.getY());

        if(index != -1) {
          selectedPointIndex = index;
          isDragging = true;
          repaint();
        }
      }

      // Fires on every release, even when nothing moved.
      public void mouseReleased(MouseEvent evt) {
        isDragging = false;
        fireChangeEvent();
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent evt) {}
      public void mouseDragged(MouseEvent evt) {
        if(!isDragging) return;

        // Bound points never move.
        if(selectedPointIndex == 0 || selectedPointIndex == points.size()-1) {
          return;
        }

        // update point position
        int x = getWidth()/2 - SCALE_GRAPHIC_W/2;
        float newPos = (float)(evt.getX()-x)/SCALE_GRAPHIC_W;
        // Keeps dragged points strictly inside the bounds, e.g. a drag past the right edge stops
        // at 0.97.
        if(newPos > 0.97f) newPos = 0.97f;
        if(newPos < 0.03f) newPos = 0.03f;

        // save variables
        Color tmpColor = (Color)colors.get(selectedPointIndex);

        // remove point and recalculate positions
        points.remove(selectedPointIndex);
        colors.remove(selectedPointIndex);

        // find new index for point
        for(int i=0; i<points.size(); i++) {
          // Re-inserts before the first point at or above newPos, which keeps the order ascending
          // and lets the point pass its neighbours. With the last bound at 1.0 a slot is always
          // found, so both lists stay the same length.
          if(newPos <= (Float)points.get(i)) {
            points.add(i, new Float(newPos));
            colors.add(i, tmpColor);
            break;
          }
        }

        // get the position of the current value
        selectedPointIndex = points.indexOf(new Float(newPos));

        repaint();
      }
    });
  }

  /**
   * Returns the first point whose marker triangle contains the click, or -1. Overlapping markers
   * resolve to the lower index.
   */
  private int getIndexFromClick(int this_x, int this_y) {
    int index = -1;

    for(int i=0; i<points.size(); i++) {
      float pointVal = ((Float)points.get(i)).floatValue(); // get point position

      int x = getWidth()/2 - SCALE_GRAPHIC_W/2;
      int y = SCALE_GRAPHIC_Y;

      // create a polygon for testing if the user clicks on this colour point - accept a slight variation in y
      int[] xarr = new int[]{x+(int)(pointVal*SCALE_GRAPHIC_W-ARROW_W/2),
                             x+(int)(pointVal*SCALE_GRAPHIC_W),
                             x+(int)(pointVal*SCALE_GRAPHIC_W+ARROW_W/2)};
      // The same triangle as painted, shifted by SCALE_GRAPHIC_Y because painting translates the
      // origin down by that amount. The tip points up at the scale and the base lies on ARROW_Y.
      int[] yarr = new int[]{y+ARROW_Y, y+ARROW_Y-ARROW_H, y+ARROW_Y};
      Polygon poly = new Polygon(xarr, yarr, 3);

      if(poly.contains(this_x, this_y)) {
        index = i;
        break;
      }
    }

    return index;
  }

  /**
   * Adds a <code>ChangeListener</code> to this component.
   * @param l the <code>ChangeListener</code> to be added
   */
  public void addChangeListener(ChangeListener l) {
    eventListeners.add(ChangeListener.class, l);
  }

  /**
   * Removes a <code>ChangeListener</code> from this component.
   * @param l the <code>ChangeListener</code> to be removed
   */
  public void removeChangeListener(ChangeListener l) {
    eventListeners.remove(ChangeListener.class, l);
  }

  /**
   * Notifies all listeners that have registered interest for
   * notification on this event type.
   *
   * @see EventListenerList
   */
  protected void fireChangeEvent() {
    ChangeEvent ce = new ChangeEvent(this);
    // getListeners returns a fresh array, so a listener may remove itself during dispatch.
    Object[] listeners = eventListeners.getListeners(ChangeListener.class);

    for(int i=0; i<listeners.length; i++)
      ((ChangeListener)listeners[i]).stateChanged(ce);
  }

  // note: if color == null: remove point
  public void setColorPoint(float point, Color color) {

    // A position beyond the last point is clamped to 0.03..0.97; appended only if still beyond it.
    if(points.size()==0 || point > (Float)points.get(points.size()-1)) {
      // first point exception
      if(point > 0.97f) point = 0.97f;
      if(point < 0.03f) point = 0.03f;
      if(points.size() > 0 && point <= (Float)points.get(points.size()-1)) {
        setColorPoint(point, color);
        return;
      }

      colors.add(color);
      points.add(new Float(point));

    } else {
      // insert point

      for(int i=0; i<points.size(); i++) {
        // Inserts before the first larger point to keep ascending order.
        if(point < ((Float)points.get(i)).floatValue()) {
          // insert point
          points.add(i, new Float(point));
          colors.add(i, color);

          break;
        } else if(point == ((Float)points.get(i)).floatValue()) {
          // An exact float match recolours the point, or removes it when color is null.
          if(color != null) {
            // change colors
            points.set(i, new Float(point));
            colors.set(i, color);
          } else {
            // first or last point (bounding points) cannot be removed
            if(i == 0 || i == points.size()-1) {
              // The lists stay unchanged, but the change event below still fires.
              System.err.println("ColorScaleChooser::setColorPoint - cannot remove two bounding points");
              break;
            }

            // remove point
            points.remove(i);
            colors.remove(i);
          }

          break;
        }
      }
    }

    // Fires even when the call changed nothing.
    fireChangeEvent();
    repaint();
  }

  // set the colors and the position of the color points
  public void setColorPoints(float[] avals, Color[] acolors) {
    // avals must be ascending and match acolors in length. Both go into new ArrayLists because
    // Arrays.asList has a fixed size, while later inserts and removes need to resize.
    colors.clear();
    colors = new ArrayList(Arrays.asList(acolors));

    absmin = avals[0];
    absmax = avals[avals.length-1];
    Float[] fvals = new Float[avals.length];
    for(int i=0; i<avals.length; i++) {
      // Maps the first value to 0 and the last to 1, e.g. {10, 15, 30} becomes {0, 0.25, 1}.
      fvals[i] = new Float((avals[i]-absmin)/(absmax-absmin));
    }

    points = new ArrayList(Arrays.asList(fvals));
    if(selectedPointIndex >= points.size()) selectedPointIndex = 0;

    fireChangeEvent();
    repaint();
  }

  /**
   * Returns the normalised position, not the absolute value.
   */
  public float getSelectedPoint() {
    return ((Float)points.get(selectedPointIndex)).floatValue();
  }
  public Color getSelectedColor() {
    return (Color)colors.get(selectedPointIndex);
  }
  public Color[] getColorArray() {
    return (Color[])colors.toArray(new Color[colors.size()]);
  }

  // returns the point positions scaled back to the absolute value range
  public float[] getPointArray() {
    Float[] tmpPts = (Float[])points.toArray(new Float[points.size()]);

    float[] retArray = new float[points.size()];
    // Inverse of the mapping in setColorPoints: 0.25*(30-10)+10 = 15.
    for(int i=0; i<tmpPts.length; i++) retArray[i] = tmpPts[i] * (absmax-absmin) + absmin;

    return retArray;
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    // For a 440x300 component: W=400, H=100, ARROW_Y=120.
    SCALE_GRAPHIC_Y = 20;
    SCALE_GRAPHIC_W = getWidth()-SCALE_GRAPHIC_Y*2;
    SCALE_GRAPHIC_H = getHeight()/3;
    ARROW_Y = SCALE_GRAPHIC_Y + SCALE_GRAPHIC_H;
    ARROW_W = 15; // width of colour point arrow
    ARROW_H = 10; // height of colour point arrow

    Graphics2D g2d = (Graphics2D)g;
    // Saved so the shared Graphics is returned unchanged at the end.
    AffineTransform __at = g2d.getTransform();
    Stroke __st = g2d.getStroke();

    // colour scale graphic
    g2d.setColor(Color.blue);
    // The origin moves to the scale's left edge; `at` is the base that each label translate
    // returns to.
    g2d.translate(getWidth()/2.0f - SCALE_GRAPHIC_W/2.0f, SCALE_GRAPHIC_Y);
    AffineTransform at = g2d.getTransform();
    for(int i=0; i<points.size(); i++) {
      float fval = ((Float)points.get(i)).floatValue();
      Color color = (Color)colors.get(i);

      if(i != colors.size()-1) {
        float fvalNext = ((Float)points.get(i+1)).floatValue();
        Color colorNext = (Color)colors.get(i+1);

        g2d.setPaint(new GradientPaint(fval*SCALE_GRAPHIC_W-1, 0, color,
                                       fvalNext*SCALE_GRAPHIC_W+1, 0, colorNext));
        // Each segment is widened by 1px on both sides so neighbouring gradients leave no seam.
        g2d.fill(new Rectangle2D.Float(fval*SCALE_GRAPHIC_W-1, 0, (fvalNext-fval)*SCALE_GRAPHIC_W+2, SCALE_GRAPHIC_H));
      }

      // The selected marker is skipped here and drawn after the loop so it sits on top.
      if(i != selectedPointIndex) {
        // draw scale markers
        int[] xarr = new int[]{(int)(fval*SCALE_GRAPHIC_W-ARROW_W/2),
                               (int)(fval*SCALE_GRAPHIC_W),
                               (int)(fval*SCALE_GRAPHIC_W+ARROW_W/2)};
        int[] yarr = new int[]{ARROW_Y, ARROW_Y-ARROW_H, ARROW_Y};

        Polygon poly = new Polygon(xarr, yarr, 3);

        g2d.setColor(color);
        g2d.fill(poly);
        g2d.setColor(Color.black);
        g2d.draw(poly);

        // draw ticks
        TextLayout tl = new TextLayout(Float.toString(fval*(absmax-absmin)+absmin), g2d.getFont(), g2d.getFontRenderContext());
        // Centres the label under the marker tip.
        g2d.translate(xarr[1], yarr[0]);
        tl.draw(g2d, -(float)tl.getBounds().getWidth()/2f, (float)tl.getBounds().getHeight()+2.0f);
        g2d.setTransform(at);
      }
    }

    // draw currently selected scale marker on top of the other markers
    int index = selectedPointIndex;
    float fval = ((Float)points.get(index)).floatValue();
    Color color = (Color)colors.get(index);

    // draw scale markers
    int[] xarr = new int[]{(int)(fval*SCALE_GRAPHIC_W-ARROW_W/2),
                           (int)(fval*SCALE_GRAPHIC_W),
                           (int)(fval*SCALE_GRAPHIC_W+ARROW_W/2)};
    int[] yarr = new int[]{ARROW_Y, ARROW_Y-ARROW_H, ARROW_Y};

    Polygon poly = new Polygon(xarr, yarr, 3);

    g2d.setColor(color);
    g2d.fill(poly);
    g2d.setColor(Color.black);
    g2d.setStroke(new BasicStroke(isFocusOwner()?2:1));
    g2d.draw(poly);

    // draw ticks
    TextLayout tl = new TextLayout(Float.toString(fval*(absmax-absmin)+absmin), g2d.getFont(), g2d.getFontRenderContext());
    // The label is placed so its bounds box, padded by 4px, hides the markers behind it.
    g2d.translate(xarr[1]-(float)tl.getBounds().getWidth()/2f, (float)yarr[0]+(float)tl.getBounds().getHeight()+2.0f);

    // draw on a white background
    Rectangle2D ractmp = tl.getBounds();
    Rectangle2D.Double rect = new Rectangle2D.Double(ractmp.getX()-4, ractmp.getY()-4,
                                                     ractmp.getWidth()+8, ractmp.getHeight()+8);
    g2d.setColor(Color.white);
    g2d.fill(rect);
    g2d.setColor(Color.black);
    g2d.draw(rect);

    tl.draw(g2d, 0, 0);

    // g is the same object as g2d, so the border below is drawn in scale coordinates.
    g2d.setTransform(at);

    // draw border of colour scale graphic
    g.setColor(getBackground().darker());
    // The darker and brighter rectangles, offset by one pixel, form a bevel.
    g.drawRect(-1, -1, SCALE_GRAPHIC_W, SCALE_GRAPHIC_H);
    g.setColor(getBackground().brighter());
    g.drawRect(0, 0, SCALE_GRAPHIC_W, SCALE_GRAPHIC_H);

    g2d.setStroke(__st);
    g2d.setTransform(__at);
  }
}
