/*
 * Draws the game world and its side panels with Java2D into a maximized Swing frame, and records
 * where clickable things landed. init builds the frame and wires input, so addListener must come
 * before it; render then stores the focus entity, UI and zoom and schedules a repaint.
 * paintComponent stores its Graphics in gg, and models built with drawer call back into the inner
 * Drawer, which paints onto gg, so Drawer only works while a paint is in progress. Each frame
 * rebuilds the UI's click boundaries and publishes them only once drawing is finished.
 */
package com.melrelia.agnes.vangard.java2d;

import com.melrelia.agnes.vangard.core.Game;
import com.melrelia.agnes.vangard.core.Renderer;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.critters.model.Pp5Importer;
import com.melrelia.agnes.vangard.gui.Button;
import com.melrelia.agnes.vangard.gui.HorizontalContainer;
import com.melrelia.agnes.vangard.gui.HorizontalRule;
import com.melrelia.agnes.vangard.gui.Picture;
import com.melrelia.agnes.vangard.gui.ProgressBar;
import com.melrelia.agnes.vangard.gui.TextBox;
import com.melrelia.agnes.vangard.gui.UiElement;
import com.melrelia.agnes.vangard.gui.UserInterface;
import com.melrelia.agnes.vangard.world.Grid;
import com.melrelia.agnes.vangard.world.World;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class CanvasDrawer extends JComponent implements Renderer {

    /**
     * Colors shared by all instances, keyed by the four packed channels, so a repeated RGBA value
     * reuses one Color object.
     */
    private static final Map<Long, Color> colorCache = new HashMap<>();

    private static Font sanSerifFontHead = new Font( "SanSerif", Font.BOLD, 15 );
    private static Font sanSerifFontBold = new Font( "SanSerif", Font.BOLD, 12 );
    private static Font sanSerifFont = new Font( "SanSerif", Font.PLAIN, 12 );
    private static Font sanSerifFontTiny = new Font( "SanSerif", Font.PLAIN, 10 );
    private static Font sanSerifFontTinyBold = new Font( "SanSerif", Font.BOLD, 10 );
    /**
     * Indexed by TextBox.font: 0 tiny bold, 1 tiny, 2 plain, 3 bold, 4 heading.
     */
    private static Font[] fonts = { sanSerifFontTinyBold, sanSerifFontTiny, sanSerifFont, sanSerifFontBold, sanSerifFontHead };
    /**
     * Incremented once per paint; it picks the animation step in Drawer and the slot in
     * frameDurations.
     */
    private static int frameCounter = 0;
    /**
     * Last color returned by getColor, read by getFadedColor.
     */
    private static Color currentColor = null;

    /**
     * Graphics of the paint in progress; Drawer draws through it.
     */
    private Graphics gg;
    private World world;
    private JFrame mainFrame;
    private Entity focus;
    private UserInterface ui;
    private EventListener eventListener;
    /**
     * Ring buffer of the last 30 paint times in milliseconds, indexed by frameCounter modulo 30.
     */
    private long[] frameDurations = new long[30];
    /**
     * Counts paints; the first 40 show the loading banner.
     */
    private long initialFrames;
    /**
     * World coordinates of the screen centre, copied from the focus entity in render.
     */
    private double focusX;
    private double focusY;
    private double focusZoom;
    private Drawer drawer = new Drawer();

    public CanvasDrawer(World world) {
        this.world = world;
    }

    /** A shared implementation of getColor, so that we don't instantiate colors for every poly on every fame.
     */
    public static Color getColor(int r, int g, int b, int a) {
        // Packs r, g, b and a into one number, one byte each, so for channels in 0..255 each
        // combination gets its own key.
        long key = r * 256 * 256 * 256 + g * 256 * 256 + b * 256 + a;
        Color result = colorCache.get(key);
        if (result == null) {
            result = new Color(r, g, b, a);
            colorCache.put(key, result);
        }
        // Set even on a cache hit, so getFadedColor always refers to the most recent getColor
        // result.
        currentColor = result;
        return result;
    }

    /**
     * Reuses the RGB of the last getColor call with a new alpha; needs at least one earlier
     * getColor call, since currentColor starts null.
     */
    public static Color getFadedColor(int alpha) {
        return getColor(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), alpha);
    }

    @Override
    public void paintComponent(Graphics g) {
        long start = System.currentTimeMillis();
        // Fresh list each frame; renderUiElement appends UI boundaries to it and the entity
        // boundaries join at the end.
        if (ui != null) ui.nextBounds = new ArrayList<>();
        super.paintComponent(g);
        // Kept so Drawer callbacks made during this paint draw onto this Graphics.
        gg = g;

        g.setColor(getColor(0, 196, 0, 150));
        g.fillRect(0, 0, getWidth(), getHeight());

        Models.SimpleIcon[] frills = {
                Pp5Importer.loadModel("Frill4", drawer),
                Pp5Importer.loadModel("Frill5", drawer),
                Pp5Importer.loadModel("Frill6", drawer),
                Pp5Importer.loadModel("Frill7", drawer)
        };

        frameCounter++;
        // World coordinate of the left edge of the view: with focusX 1000, width 750 and zoom 2,
        // xo is 1000 - 187.5 = 812.5, and a world x maps to pixel (x - xo) * zoom.
        double xo = focusX - getWidth() / focusZoom / 2;
        double yo = focusY - getHeight() / focusZoom / 2;
        List<UserInterface.Boundary> clickableEntities = new ArrayList<>();
        List<Grid.Zone<Entity>> zones = world.getZones(focusX, focusY, focusZoom, getWidth(), getHeight());

        if (focus != null) {
            // Levels -3 to 3 form the outer loop, so every zone draws one level before any zone
            // draws the next and layers stack across zone borders. Entity boundaries are added
            // inside this loop, once per level, so each entity gets seven identical boundaries.
            for (int level = -3; level < 4; level++) {
                for (Grid.Zone<Entity> zone : zones) {
                    zone.resetFrillXY();

                    // Passed by value, so each doFrills call starts its four-model cycle at the
                    // first frill.
                    int c = 0;
                    g.setColor(getColor(0, 0, 0, 16));

                    doFrills(frills, xo, yo, level, zone, c);
                    try {
                        for (int i = zone.childrenCount() - 1; i >= 0; i--) {
                            Entity entity = zone.getChild(i);
                            try {
                                entity.hw.draw(xo, yo, focusZoom, level);
                                // Pixel centre of the entity; the hit box half extents scale the
                                // same way, so a hit box 10 wide at zoom 2 spans 10 pixels either
                                // side.
                                int xx = (int) ((entity.hw.x() - xo) * focusZoom);
                                int yy = (int) ((entity.hw.y() - yo) * focusZoom);
                                int w = (int) (entity.hw.hitBox.width / 2 * focusZoom);
                                int h = (int) (entity.hw.hitBox.depth / 2 * focusZoom);
                                clickableEntities.add(new UserInterface.Boundary(xx - w, xx + w, yy - h, yy + h, null, entity));
                            } catch (ConcurrentModificationException e) {
                                throw e;
                            } catch (Exception e) {
                                System.out.println("Can't draw this: " + entity);
                                throw new RuntimeException(e);
                            }
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                        // ok; next frames
                    }
                }
            }
        }

        // Illumination scales the alpha of a black overlay: 0.5 gives alpha 127. Values outside
        // 0..1 give an alpha the Color constructor rejects.
        int darkAlpha = (int)(world.calendar.getIllumination() * 255);
        g.setColor(getColor(0, 0, 0, darkAlpha));
        g.fillRect(0, 0, getWidth(), getHeight());

        // A dark frame with a green fill above the entity's centre and a small orange square with
        // a dark border below and to the right, in model units scaled by zoom.
        Models.SimpleIcon icon = new Models.SimpleIcon(
                "healthbar",
                drawer,
                1.0,
                new Models.PolySet(0,
                        new Models.Poly(0, 0, 0, 128, -0.6, -0.7, 0.6, -0.7, 0.6, -0.4, -0.6, -0.4),
                        new Models.Poly(164, 255, 0, 255, -0.54, -0.65, 0.54, -0.65, 0.54, -0.45, -0.54, -0.45),
                        new Models.Poly(0, 0, 0, 128,   0.3,  0.3,  0.6,  0.3,  0.6,  0.6,  0.3,  0.6),
                        new Models.Poly(255, 128, 0, 255,  0.35,  0.35, 0.55,  0.35,  0.55,  0.55,  0.35,  0.55)
                ));
        // Drawn only when zoomed in past 10, and only for entities that have a body.
        if (focusZoom > 10) {
            for (Grid.Zone<Entity> zone : zones) {
                for (int i = zone.childrenCount() - 1; i >= 0; i--) {
                    Entity entity = zone.getChild(i);
                    if (entity.hw.body != null) {
                        icon.draw(
                                entity.hw.x() - xo,
                                entity.hw.y() - yo,
                                focusZoom, 0, 0
                        );
                    }
                }
            }
        }

        if (ui != null) {
            // Translucent white panel on the left as wide as the UI, with a brighter 2 pixel
            // border (alpha 192) at its right edge.
            int fade = 96;
            g.setColor(getColor(255, 255, 255, fade));
            int uiWidth = ui.getWidth();
            g.fillRect(0, 0, uiWidth, getHeight());
            fade *= 2;
            g.setColor(getColor(255, 255, 255, fade));
            g.fillRect(uiWidth, 0, 2, getHeight());
            g.setColor(Color.BLACK);
            g.setFont(CanvasDrawer.sanSerifFont);

            if (ui != null) {
                int y = 0;

                // Each call returns the y where the next element starts, so elements stack
                // downwards from the top.
                for (UiElement uiElement : ui.getElements()) {
                    y = renderUiElement(g, 0, y, uiElement);
                }

                // Timing taken after the left panel; if the sidebar is also shown, this slot is
                // overwritten below with a time that includes it.
                long end = System.currentTimeMillis();
                Game.renderMillis = (end - start);
                frameDurations[frameCounter % 30] = end - start;
            }
        }

        if (ui != null && ui.showSidebar) {
            int fade = 96;
            g.setColor(getColor(255, 255, 255, fade));
            int uiWidth = ui.getWidth();
            // The sidebar mirrors the left panel against the right edge, with its border 2 pixels
            // to its left.
            int sideBarStart = getWidth() - uiWidth;

            g.fillRect(sideBarStart, 0, uiWidth, getHeight());
            fade *= 2;
            g.setColor(getColor(255, 255, 255, fade));
            g.fillRect(sideBarStart - 2, 0, 2, getHeight());
            g.setColor(Color.BLACK);
            g.setFont(CanvasDrawer.sanSerifFont);

            if (ui != null) {
                int y = 0;

                for (UiElement uiElement : ui.sidebarElements) {
                    y = renderUiElement(g, sideBarStart, y, uiElement);
                }

                long end = System.currentTimeMillis();
                Game.renderMillis = (end - start);
                frameDurations[frameCounter % 30] = end - start;
            }
        }

        if (ui != null) {
            // Published only after all drawing, so whatever reads boundsReady sees a complete list
            // from the last finished frame: UI boundaries first, then entities.
            ui.nextBounds.addAll(clickableEntities);
            ui.boundsReady = ui.nextBounds;
        }

        // Post-increment makes initialFrames 1 to 40 inside the branch, so the banner's alpha
        // falls from 40/80 to 1/80 over the first 40 paints.
        if (initialFrames++ < 40) {
            g.setColor(new Color(0, 0, 0, (41 - initialFrames) / 80f));
            g.fillRect(0, getHeight() / 2 - 75, getWidth(), 150);
            g.setColor(new Color(1f, 1f, 1f, 1f));
            g.drawString("LOADING...", getWidth() / 2 - 40, getHeight() / 2 + 10);
        }
    }

    /** @return the current mouse coordinates inside of the current canvas
     */
    @Override
    public int[] getMouseCoords() {
        // Any failure, such as MouseInfo giving no pointer info, yields 0,0 instead of an
        // exception.
        try {
            Point loc = MouseInfo.getPointerInfo().getLocation();
            // Turns the screen position into coordinates relative to this component.
            SwingUtilities.convertPointFromScreen(loc, this);
            return new int[]{loc.x, loc.y };
        } catch(Throwable e) {
            return new int[]{0, 0};
        }
    }

    private void doFrills(Models.SimpleIcon[] frills, double xo, double yo, int level, Grid.Zone<Entity> zone, int c) {
        // Frills sit at the centres of 33-unit cells: a zone at x 0 and width 99 gets columns at
        // 16.5, 49.5 and 82.5, each shifted by the zone's frill offset and drawn with its frill
        // rotation; c % 4 cycles through the four models.
        for (double xf = zone.getX() + 16.5; xf < zone.getX() + zone.getWidth(); xf += 33.0) {
            for (double yf = zone.getY() + 16.5; yf < zone.getY() + zone.getWidth(); yf += 33.0) {
                frills[c % 4].draw(xf - xo + zone.frillx(), yf - yo + zone.frilly(), focusZoom, zone.frillRotation(), level);
                c++;
            }
        }
    }

    /**
     * Draws one element at x and top y, registers its clickable area in ui.nextBounds and returns
     * y plus the element's vertical padding and height. Each type test is separate, so an element
     * matching several types is drawn by each branch.
     */
    private int renderUiElement(Graphics g, int x, int y, UiElement uiElement) {
        if (uiElement instanceof TextBox) {
            String leftArrow = (uiElement instanceof TextBox.Carousel) ? "◅ " : "";
            String rightArrow = (uiElement instanceof TextBox.Carousel) ? " ▻" : "";
            TextBox textBox = (TextBox) uiElement;
            g.setFont(CanvasDrawer.fonts[textBox.font]);
            // The clickable area matches the 210 by 21 row drawn below, from x + 10 to x + 220.
            ui.nextBounds.add(new UserInterface.Boundary(10 + x, 220 + x, 5 + y, 26 + y, uiElement, null));

            // The hover flag is cleared as it is read, so the highlight shows only in frames where
            // input set it again.
            if (textBox.getAndClearMouseOver()) {
                g.setColor(getColor(255, 255, 0, 96));
                g.fillRect(10 + x, y + 5, 210, 21);
            }

            if (textBox.isClicked()) {
                g.setColor(getColor(255, 255, 255, 164));
                g.fillRect(10 + x, y + 5, 210, 21);
            } else if (textBox.fadeValue > 0) {
                g.setColor(getColor(
                        textBox.fadeColor == TextBox.YELLOW || textBox.fadeColor == TextBox.RED ? 255 : 0,
                        textBox.fadeColor == TextBox.YELLOW || textBox.fadeColor == TextBox.GREEN ? 255 : 0,
                        0, textBox.fadeValue-- * 12));
                g.fillRect(10 + x, y + 5, 210, 21);
            }
            g.setColor(Color.BLACK);
            FontMetrics fm = g.getFontMetrics();
            String str = leftArrow + textBox.value + rightArrow;
            // Centred text gets half of the row's spare width: a 110 pixel string in the 210 pixel
            // row starts 50 pixels in; otherwise it is indented 10.
            int centering = textBox.center ? (210 - fm.stringWidth(str)) / 2 : 10;
            g.drawString(str, 10 + centering + x, y + 20);
            // Restores the plain font the other elements expect.
            g.setFont(CanvasDrawer.sanSerifFont);
        }

        if (uiElement instanceof HorizontalRule){
            g.setColor(getColor(0, 0, 0, 96));
            g.fillRect(10 + x, y+6, 210, 2);
        }

        if (uiElement instanceof Picture) {
            // The picture is a square of side getHeight, centred across the UI width.
            int padding = x + (ui.getWidth() - uiElement.getHeight()) / 2;
            Stroke stroke = ((Graphics2D)g).getStroke();
            ((Graphics2D)g).setStroke(new BasicStroke(2));
            g.setColor(getColor(0, 0, 0, 0xFF));
            g.drawRect(padding, y + 6, uiElement.getHeight(), uiElement.getHeight());
            ((Graphics2D)g).setStroke(stroke);

            Picture p = ((Picture) uiElement);
            if ("portrait".equals(p.image)) {
                g.setColor(getColor(0, 0, 0, 0x80));
                g.fillRect(padding, y + 6, uiElement.getHeight(), uiElement.getHeight());
            } else if ("geopolitical".equals(p.image)) {
                g.setColor(getColor(0, 0x80, 0, 0xC4));
                g.fillRect(padding, y + 6, uiElement.getHeight(), uiElement.getHeight());

                // The map scale is p.getHeight() / 10000 pixels per world unit, and the viewport
                // rectangle follows the screen size over zoom: picture height 200, width 750 and
                // zoom 2 give a half width of 3.75, truncated to 3, which is under 6, so the half
                // width becomes 6 and the half height 6 scaled by screen height over width.
                int halfRectWidth = (int) (p.getHeight() * getWidth() / focusZoom / 10000.0 / 2);
                int halfRectHeight = (int) (p.getHeight() * getHeight() / focusZoom / 10000.0 / 2);
                boolean tooSmall = halfRectWidth < 6;
                halfRectWidth = tooSmall ? 6 : halfRectWidth;
                halfRectHeight = tooSmall ? 6 * getHeight() / getWidth() : halfRectHeight;

                int xOrigin = padding;
                int yOrigin = y + 6;
                int playerOffsetX = (int)(p.getHeight() * focusX / 10000.0);
                int playerOffsetY = (int)(p.getHeight() * focusY / 10000.0);
                int xt = xOrigin + playerOffsetX;
                int yt = yOrigin + playerOffsetY;

                for(Entity market : world.markets) {
                    int marketOffsetX = (int) (p.getHeight() * market.hw.x() / 10000.0);
                    int marketOffsetY = (int) (p.getHeight() * market.hw.y() / 10000.0);

                    // Market color by quadrant around 5000,5000, with y growing downward: yellow
                    // top left, magenta bottom left, cyan top right, red bottom right.
                    if (market.hw.x() < 5000) {
                        if (market.hw.y() < 5000) {
                            g.setColor(getColor(0xC4, 0xC4, 0, 0xFF));
                        } else {
                            g.setColor(getColor(0xC4, 0, 0xC4, 0xFF));
                        }
                    } else {
                        if (market.hw.y() < 5000) {
                            g.setColor(getColor(0, 0xC4, 0xC4, 0xFF));
                        } else {
                            g.setColor(getColor(0xC4, 0, 0, 0xFF));
                        }
                    }
                    int xm = xOrigin + marketOffsetX;
                    int ym = yOrigin + marketOffsetY;
                    // A 7 pixel dot centred near the market position.
                    g.fillOval(xm - 4, ym - 4, 7, 7);
                }
                g.setColor(getColor(0xFF, 0xFF, 0xFF, 0xFF));

                // The white rectangle marks the visible area around the focus position.
                g.drawRect(xt - halfRectWidth, yt - halfRectHeight, halfRectWidth * 2, halfRectHeight * 2);
            }

            ((Graphics2D)g).setStroke(stroke);
        }

        if (uiElement instanceof HorizontalContainer) {
            HorizontalContainer hc = (HorizontalContainer)uiElement;
            // The container is centred in the UI width, and its buttons are laid out left to right
            // from there.
            int sidePadding = ((ui.getWidth() - hc.width) / 2);
            int yLocal = hc.getHeight() / 2;
            int xLocal = sidePadding + x;

            for (Button b : hc.buttons) {
                // Each button's clickable area is 30 by 30 from its left edge, whatever its width.
                ui.nextBounds.add(new UserInterface.Boundary(xLocal, xLocal + 30, y, y + 30, b, null));
                // Icons are drawn at zoom 1 centred on xLocal, so xLocal moves half a width before
                // drawing and the other half plus PADDING after.
                xLocal += b.width / 2;
                if (b.isClicked()) {
                    b.selected.draw(xLocal, yLocal + y, 1, 0, 0);
                } else {
                    b.icon.draw(xLocal, yLocal + y, 1, 0, 0);
                }
                xLocal += b.width / 2;
                xLocal += HorizontalContainer.PADDING;
            }
        }

        if (uiElement instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar)uiElement;
            int height = uiElement.getHeight();
            g.setColor(getColor(0, 0, 0, 96));
            ui.nextBounds.add(new UserInterface.Boundary(10 + x, 220 + x, 5 + y, height + 5 + y, uiElement, null));
            g.fillRect(10 + x, y + 5, 210, height);
            ProgressBar.ColorBand band = bar.band;
            g.setColor(getColor(band.r, band.g, band.b, 196));
            // The fill width is the value's share of the 206 pixel inner width: min 0, max 50 and
            // current 25 give 103 pixels.
            g.fillRect(12 + x, y + 7, (206 * (bar.current - bar.min)) / (bar.max - bar.min), height - 4);

            // The label shows while the bar is clicked or hovered, in the tiny bold font; fonts[2]
            // restores the plain font afterwards.
            if (bar.clicked || bar.getAndClearMouseOver()) {
                g.setFont(fonts[0]);
                g.setColor(getColor(0, 0, 0, 255));
                g.drawString(bar.label + " " + bar.current + "/" + bar.max, 20 + x, y + 17);
                g.setFont(fonts[2]);
            }
        }

        y += uiElement.getVerticalPadding();
        y += uiElement.getHeight();
        return y;
    }

    @Override
    public double getRenderDuration() {
        // Averages all 30 slots, including ones not yet written, which count as zero during the
        // first 30 frames.
        double sum = 0;
        for (int i = 0; i < frameDurations.length; i++) {
            sum += frameDurations[i];
        }
        return sum / frameDurations.length;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(750, 750);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public void render(Entity focus, UserInterface ui, double zoom) {
        // Needs init to have run, since it repaints mainFrame, and a non-null focus. repaint only
        // queues a paint, so paintComponent reads these fields later on the Swing event thread.
        this.focus = focus;
        this.ui = ui;
        this.focusX = focus.hw.x();
        this.focusY = focus.hw.y();
        this.focusZoom = zoom;
        mainFrame.repaint();
    }

    @Override
    public void addListener(EventListener eventListener) {
        // Read once by init when it builds the TwoDEventListener, so it must be set before init.
        this.eventListener = eventListener;
    }

    @Override
    public void init() {
        setDoubleBuffered(true);

        mainFrame = new JFrame("Vangard World");
        // Closing the frame exits the application.
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.getContentPane().add(this);

        mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        mainFrame.pack();
        mainFrame.setVisible(true);

        TwoDEventListener listener = new TwoDEventListener(eventListener);

        // Keys are listened for on the frame, mouse clicks on the content pane.
        mainFrame.addKeyListener(listener);
        mainFrame.getContentPane().addMouseListener(listener);
        // Asks for focus so key events reach the frame's listener.
        mainFrame.requestFocusInWindow();
    }

    @Override
    public Models.SimpleIcon.DrawCallback getSimpleIconDrawCallback() {
        return drawer;
    }

    public class Drawer implements Models.SimpleIcon.DrawCallback {
        /**
         * Per-drawer color map keyed like getColor, so lookups here skip the shared cache.
         */
        private HashMap<Long, Color> colorMap = new HashMap<>();

        @Override
        public void draw(Models.SimpleIcon icon, double x, double y, double zoom, double adjustedZoom, double rotation, int level) {
            // Offsets each icon's animation phase by its hash so identical icons don't animate in
            // step.
            int animationOffset = icon.hashCode() % 100;
            Color c = gg.getColor();
            Graphics2D g2d = (Graphics2D) gg;

            List<Models.PolySet> polySets = icon.getPolySet(level);
            int animationLength = icon.getFramesInCycle();
            int frameNum = (frameCounter + animationOffset) % animationLength;

            for (Models.PolySet polySet : polySets) {
                for(Models.Poly p : polySet.getPoly()) {
                    // A poly is drawn only when its animation step matches and adjustedZoom
                    // exceeds its minimumZoom.
                    if (p.displayForAnimation(frameNum) && !(p.minimumZoom >= adjustedZoom)) {
                        long cnum = 0x1000000 * p.r + 0x10000 * p.g + 0x100 * p.b + p.a;
                        Color color = colorMap.get(cnum);
                        if (color == null) {
                            color = getColor(p.r, p.g, p.b, p.a);
                            colorMap.put(cnum, color);
                        }
                        gg.setColor(color);

                        // Built polygons are cached on the Poly per adjustedZoom, so a new zoom
                        // builds them again.
                        Polygon awtPoly = (Polygon) p.getRenderingObject(adjustedZoom);
                        if (awtPoly == null) {
                            awtPoly = makePoly(p, adjustedZoom);
                            p.setRenderingObject(awtPoly, adjustedZoom);
                        }
                        // Translate and rotate are undone in reverse order so gg leaves this call
                        // as it entered; x and y are view offsets scaled here by zoom, while the
                        // polygon itself was scaled by adjustedZoom.
                        gg.translate((int) (x * zoom), (int) (y * zoom));
                        g2d.rotate(rotation);
                        gg.fillPolygon(awtPoly);
                        g2d.rotate(-rotation);
                        gg.translate(-(int) (x * zoom), -(int) (y * zoom));
                    }
                }
            }

            // Restores the caller's color.
            gg.setColor(c);
        }

        private Polygon makePoly(Models.Poly p, double zoom) {
            // getXy holds x, y pairs; each is scaled by zoom and truncated, so (-0.6, -0.7) at
            // zoom 20 becomes (-12, -14).
            int nPoints = p.getXy().length / 2;
            int xs[] = new int[nPoints];
            int ys[] = new int[nPoints];
            for (int i = 0; i < p.getXy().length; i += 2) {
                xs[i / 2] = (int) (p.getXy()[i] * zoom);
                ys[i / 2] = (int) (p.getXy()[i + 1] * zoom);
            }

            return new Polygon(xs, ys, nPoints);
        }
    }
}
