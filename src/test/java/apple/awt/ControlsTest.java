/*
 * Tests that AWT controls shown in a frame get matching native objects, and that native actions
 * come back as Java events. Each test builds components and shows them in an unlayouted 400 by 300
 * frame. It then reads native state from Desktop.act describe replies, which assertHas matches
 * word by word. Native actions such as press, tick, pick or drag are sent through Desktop.act.
 * Listeners put each event, and what they read from its source, into the shared got queue; next
 * takes one entry at a time and assertNoMore checks that none is left.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import standin.Desktop;

public class ControlsTest {
    /**
     * Filled by listeners on the event thread and drained by the test thread; the blocking queue
     * lets next wait for an event that is delivered after the action returns.
     */
    final BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
    /**
     * JUnit makes a new instance for each test, so each test gets its own frame, which close
     * disposes afterwards.
     */
    final Frame frame = new Frame("Controls");

    @After
    public void close() {
        frame.dispose();
    }

    /** Shows the frame (no layout) holding the components at the bounds they have. */
    void show(Component... components) {
        // A null layout keeps each component at the bounds the test set, so describe can check
        // them exactly, for example bounds=10,20,80,30 for the button.
        frame.setLayout(null);
        for (Component c : components) frame.add(c);
        frame.setBounds(0, 0, 400, 300);
        frame.setVisible(true);
    }

    static int handle(Object target) {
        // The native handle is read from the peer found through CToolkit.targetToPeer, so this
        // works only for targets whose peer is a ComponentModel.
        return ((ComponentModel)CToolkit.targetToPeer(target)).fModelPtr;
    }

    static String describe(Object target) {
        // An Integer is passed on as a handle already, which lets menu items and plain views be
        // described too; any other target is first turned into its handle.
        return Desktop.act("describe " + (target instanceof Integer ? target : handle(target)));
    }

    /** The next event a listener got, with what it read from its source when it got it. */
    Object[] next() throws Exception {
        // Waits at most five seconds; a null from poll means no listener fired in time and fails
        // the test.
        Object[] event = got.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    void assertNoMore() throws Exception {
        // An empty invokeAndWait returns only after the events already queued have run, so any
        // listener call they make is in got before the check.
        EventQueue.invokeAndWait(() -> {});
        assertTrue(got.isEmpty());
    }

    static void assertHas(String description, String... parts) {
        // Padding both strings with spaces makes a part match only a whole space-separated word:
        // font=20 does not match inside font=200, while a part at either end still matches.
        for (String part : parts) assertTrue(description + " lacks " + part, (" " + description + " ").contains(" " + part + " "));
    }

    @Test
    public void buttonMadeSizedPressedAndFocusableByKeyboardSetting() throws Exception {
        Button button = new Button("OK");
        button.setBounds(10, 20, 80, 30);
        button.setBackground(Color.red);
        button.setForeground(Color.blue);
        button.setFont(new Font("Dialog", Font.PLAIN, 20));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setActionCommand("go");
        button.addActionListener(e -> got.add(new Object[] {e}));
        show(button);
        // Colors appear as eight hex digits of the ARGB value, so red is ffff0000 and blue
        // ff0000ff, and the parent must be the frame's own handle.
        assertHas(describe(button), "button", "parent=" + handle(frame), "bounds=10,20,80,30", "label=OK", "font=20",
                "background=ffff0000", "foreground=ff0000ff", "cursor=" + Cursor.HAND_CURSOR);
        button.setLabel("Cancel");
        assertHas(describe(button), "label=Cancel");
        // For the six-letter label Cancel the preferred size works out to 6 * 12 + 28 = 100 by 30
        // and the minimum to 88 by 28.
        assertEquals(new Dimension(6 * 12 + 28, 30), button.getPreferredSize());
        assertEquals(new Dimension(6 * 12 + 16, 28), button.getMinimumSize());

        // The event must carry the action command go rather than the label, and assertNoMore shows
        // that one press gave exactly one event.
        assertEquals("ok", Desktop.act("press " + handle(button)));
        assertEquals("go", ((ActionEvent)next()[0]).getActionCommand());
        assertNoMore();

        // Whether the button is the default focus component follows the native keyboard setting:
        // with it on the button is returned, with it off nothing is.
        FocusTraversalPolicy policy = new DefaultFocusTraversalPolicy();
        Desktop.act("keyboard on");
        assertSame(button, policy.getDefaultComponent(frame));
        Desktop.act("keyboard off");
        assertNull(policy.getDefaultComponent(frame));
    }

    @Test
    public void checkboxGroupStateAndItemEvents() throws Exception {
        CheckboxGroup group = new CheckboxGroup();
        Checkbox a = new Checkbox("A", true, group), b = new Checkbox("B", false, group), alone = new Checkbox("Alone");
        alone.addItemListener(e -> got.add(new Object[] {e, alone.getState()}));
        show(a, b, alone);
        // The group handle is cut out of a's description with a regex and must be non-zero, so a
        // shared group= word proves that a and b share one native group while alone reports 0.
        String groupId = describe(a).replaceAll(".* group=(\\S+).*", "$1");
        assertNotEquals("0", groupId);
        assertHas(describe(a), "label=A", "state=1", "group=" + groupId);
        assertHas(describe(b), "label=B", "state=0", "group=" + groupId);
        assertHas(describe(alone), "label=Alone", "state=0", "group=0");

        // Changes made after showing must reach the native side: selecting b unchecks a, and
        // taking a out of the group leaves it unchecked with group 0.
        b.setState(true);
        alone.setLabel("Solo");
        a.setCheckboxGroup(null);
        assertHas(describe(b), "state=1");
        assertHas(describe(a), "state=0", "group=0");
        assertHas(describe(alone), "label=Solo");

        // Ticking natively fires an ItemEvent whose item is the current label Solo, and the
        // listener already reads state true, so the Java state is set before listeners run.
        Desktop.act("tick " + handle(alone) + " 1");
        Object[] ticked = next();
        assertEquals(ItemEvent.SELECTED, ((ItemEvent)ticked[0]).getStateChange());
        assertEquals("Solo", ((ItemEvent)ticked[0]).getItem());
        assertEquals(true, ticked[1]);
        Desktop.act("tick " + handle(alone) + " 0");
        Object[] unticked = next();
        assertEquals(ItemEvent.DESELECTED, ((ItemEvent)unticked[0]).getStateChange());
        assertEquals(false, unticked[1]);
    }

    @Test
    public void choiceKeepsNativeListEvenEmptyAndPicks() throws Exception {
        // The empty choice checks that a native list exists even with no items, reported as
        // selected=-1 and items=[].
        Choice choice = new Choice(), empty = new Choice();
        for (String item : new String[] {"red", "green", "blue"}) choice.add(item);
        choice.select(1);
        choice.addItemListener(e -> got.add(new Object[] {e, choice.getSelectedIndex()}));
        show(choice, empty);
        assertHas(describe(choice), "choice", "selected=1", "items=[red|green|blue]");
        assertHas(describe(empty), "selected=-1", "items=[]");

        // After cyan is inserted first and green is removed, the items are cyan, red, blue, so
        // selecting blue gives index 2.
        choice.insert("cyan", 0);
        choice.remove("green");
        choice.select("blue");
        assertHas(describe(choice), "selected=2", "items=[cyan|red|blue]");
        // Picking index 1 natively must select red and update getSelectedIndex before the listener
        // runs, which therefore reads 1.
        Desktop.act("pick " + handle(choice) + " 1");
        Object[] picked = next();
        assertEquals("red", ((ItemEvent)picked[0]).getItem());
        assertEquals(ItemEvent.SELECTED, ((ItemEvent)picked[0]).getStateChange());
        assertEquals(1, picked[1]);
        assertHas(describe(choice), "selected=1");

        // Emptying a choice resets the native selection to -1, and adding to an empty one selects
        // its first item at index 0.
        choice.removeAll();
        empty.add("only");
        assertHas(describe(choice), "selected=-1", "items=[]");
        assertHas(describe(empty), "selected=0", "items=[only]");
    }

    @Test
    public void scrollbarValuesIncrementsAndDrag() throws Exception {
        // Vertical, value 10, visible amount 5, range 0 to 100; the unit and block increments
        // appear natively as line and page.
        Scrollbar bar = new Scrollbar(Scrollbar.VERTICAL, 10, 5, 0, 100);
        bar.setUnitIncrement(2);
        bar.setBlockIncrement(7);
        bar.addAdjustmentListener(e -> got.add(new Object[] {e, bar.getValue()}));
        show(bar);
        assertHas(describe(bar), "scrollbar", "vertical=1", "min=0", "max=100", "value=10", "amount=5", "line=2", "page=7");

        // setValues takes value, visible amount, minimum and maximum in that order, hence value=20
        // amount=8 min=5 max=90.
        bar.setValues(20, 8, 5, 90);
        bar.setUnitIncrement(3);
        bar.setBlockIncrement(9);
        assertHas(describe(bar), "value=20", "amount=8", "min=5", "max=90", "line=3", "page=9");

        // The drag command takes the handle, the new value and an adjustment type; the event must
        // carry both, and the listener already sees 40 on the scrollbar.
        Desktop.act("drag " + handle(bar) + " 40 " + AdjustmentEvent.BLOCK_INCREMENT);
        Object[] dragged = next();
        AdjustmentEvent event = (AdjustmentEvent)dragged[0];
        assertEquals(40, event.getValue());
        assertEquals(AdjustmentEvent.BLOCK_INCREMENT, event.getAdjustmentType());
        assertEquals(40, dragged[1]);
        assertFalse(((CScrollbar)CToolkit.targetToPeer(bar)).isFocusable());
    }

    @Test
    public void textFieldTextEchoSizeAndReturn() throws Exception {
        TextField field = new TextField("secret", 10);
        field.setEditable(false);
        field.setEchoChar('*');
        field.setFont(new Font("Dialog", Font.PLAIN, 10));
        field.setBounds(0, 0, 100, 20);
        field.addActionListener(e -> got.add(new Object[] {e}));
        show(field);
        // echo=42 is the character code of '*', and the expected background is the system text
        // color formatted as eight hex digits.
        assertHas(describe(field), "textfield", "text=secret", "editable=0", "echo=42",
                String.format("background=%08x", SystemColor.text.getRGB()));

        field.setText("hello world");
        field.select(6, 11);
        field.setEditable(true);
        // A zero echo character turns echoing off, which the native side reports as echo=0.
        field.setEchoChar((char)0);
        assertEquals("hello world", field.getText());
        assertEquals("world", field.getSelectedText());
        assertHas(describe(field), "editable=1", "echo=0");
        // For 5 columns at the 10-point font both sizes are expected to be 5 * 6 + 8 = 38 by 20.
        assertEquals(new Dimension(5 * 6 + 8, 20), field.getPreferredSize(5));
        assertEquals(new Dimension(5 * 6 + 8, 20), field.getMinimumSize(5));

        // The native type command fires an action event whose command is the typed text.
        Desktop.act("type " + handle(field) + " typed text");
        assertEquals("typed text", ((ActionEvent)next()[0]).getActionCommand());
    }

    @Test
    public void textAreaEditsSizesAndNativeFailure() throws Exception {
        // SCROLLBARS_NONE is reported natively as scrollbars=3, and the selection 4 to 7 covers
        // two in one\ntwo.
        TextArea area = new TextArea("one\ntwo", 3, 10, TextArea.SCROLLBARS_NONE);
        area.setEditable(false);
        area.select(4, 7);
        area.setFont(new Font("Dialog", Font.PLAIN, 10));
        area.setBounds(0, 0, 100, 60);
        show(area);
        assertHas(describe(area), "textarea", "editable=0", "scrollbars=3", "selStart=4", "selEnd=7");

        // Inserting zero\n gives zero\none\ntwo, where offsets 9 to 12 hold two, so the
        // replacement yields zero\none\n2.
        area.insert("zero\n", 0);
        area.replaceRange("2", 9, 12);
        assertEquals("zero\none\n2", area.getText());
        area.setCaretPosition(5);
        assertEquals(5, area.getCaretPosition());
        area.select(0, 4);
        assertEquals("zero", area.getSelectedText());
        // Three rows of 10 columns at the 10-point font give 10 * 6 + 8 = 68 wide and 3 * 14 + 8 =
        // 50 high.
        assertEquals(new Dimension(10 * 6 + 8, 3 * 14 + 8), area.getPreferredSize(3, 10));
        assertEquals(new Dimension(10 * 6 + 8, 3 * 14 + 8), area.getMinimumSize(3, 10));

        // The text is ten characters long, so offset 99 is out of range and each edit must throw
        // IllegalArgumentException; fail throws an AssertionError, which this catch does not take.
        for (Runnable outOfRange : new Runnable[] {() -> area.insert("x", 99), () -> area.replaceRange("x", 5, 99)}) {
            try {
                outOfRange.run();
                fail("no exception");
            } catch (IllegalArgumentException e) {
                assertEquals("Range out of bounds", e.getMessage());
            }
        }
    }

    @Test
    public void canvasSizesWithAndWithoutInnerViewAndPanelHoldsChildren() throws Exception {
        Panel panel = new Panel(null);
        Button child = new Button("child");
        panel.add(child);
        panel.setBounds(10, 10, 200, 100);
        Canvas canvas = new Canvas();
        canvas.setBounds(220, 10, 30, 40);
        show(panel, canvas);
        // A child of a panel is placed in the panel peer's view, so its parent is that view
        // pointer rather than the panel's model handle.
        assertHas(describe(child), "parent=" + ((CPanel)CToolkit.targetToPeer(panel)).getViewPtr());
        // A canvas with no preferred size set reports its bounds, 30 by 40.
        assertEquals(new Dimension(30, 40), canvas.getPreferredSize());

        Canvas embedded = new Canvas();
        embedded.setPreferredSize(new Dimension(64, 48));
        embedded.setMinimumSize(new Dimension(16, 12));
        // The view command replies with a native view handle; a CCanvas built on it must become
        // its parent and take its sizes from those set on the Canvas.
        int view = Integer.parseInt(Desktop.act("view"));
        CCanvas peer = new CCanvas(embedded, view);
        assertHas(describe(view), "parent=" + peer.fModelPtr);
        assertEquals(new Dimension(64, 48), peer.getPreferredSize());
        assertEquals(new Dimension(16, 12), peer.getMinimumSize());
    }

    @Test
    public void checkboxMenuItemBuiltMarkedAndChosen() throws Exception {
        MenuBar bar = new MenuBar();
        Menu menu = new Menu("View");
        CheckboxMenuItem wrap = new CheckboxMenuItem("Wrap", true);
        wrap.addItemListener(e -> got.add(new Object[] {e, wrap.getState()}));
        menu.add(wrap);
        bar.add(menu);
        frame.setMenuBar(bar);
        // Showing with no components still shows the frame, which gives the menu bar, menu and
        // item their peers.
        show();
        int item = ((CMenuItem)CToolkit.targetToPeer(wrap)).fModelPtr;
        int menuHandle = ((CMenuItem)CToolkit.targetToPeer(menu)).fModelPtr;
        // Each native menu lists its children's handles, so the bar holds only the View menu and
        // the menu only the Wrap item.
        assertHas(describe(((CMenuBar)CToolkit.targetToPeer(bar)).fModelPtr), "items=[" + menuHandle + "]");
        assertHas(describe(menuHandle), "label=View", "items=[" + item + "]");
        assertHas(describe(item), "label=Wrap", "checkbox=1", "state=1");

        // Choosing a checked item toggles it: the first choice deselects it and the listener sees
        // state false, the second selects it again.
        Desktop.act("choose " + item);
        Object[] event = next();
        assertEquals(ItemEvent.DESELECTED, ((ItemEvent)event[0]).getStateChange());
        assertEquals("Wrap", ((ItemEvent)event[0]).getItem());
        assertEquals(false, event[1]);
        Desktop.act("choose " + item);
        assertEquals(ItemEvent.SELECTED, ((ItemEvent)next()[0]).getStateChange());
    }
}
