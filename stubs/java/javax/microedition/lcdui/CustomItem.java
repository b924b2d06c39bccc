package javax.microedition.lcdui;

/**
 * Host stand-in: replaces MicroEmulator 2.0.4's CustomItem when this class comes first on the
 * class path (the README's start command, and the tests). In MIDP 2.0 a CustomItem can take the
 * focus, the traversal keys go to its traverse(...) for as long as it returns true (the focus
 * moves on when it returns false), and while it has the focus the key presses, SELECT included,
 * go to its keyPressed. The emulator's own CustomItem never takes the focus and never calls
 * traverse(...), so the program's grids and small input fields take no keys in its window.
 * The emulator's Form passes only UP and DOWN on as traversal; LEFT and RIGHT reach keyPressed.
 * Otherwise this behaves as the emulator's class.
 */
public abstract class CustomItem extends Item {
	protected static final int TRAVERSE_HORIZONTAL = 1;
	protected static final int TRAVERSE_VERTICAL = 2;
	protected static final int KEY_PRESS = 4;
	protected static final int KEY_RELEASE = 8;
	protected static final int KEY_REPEAT = 16;
	protected static final int POINTER_PRESS = 32;
	protected static final int POINTER_RELEASE = 64;
	protected static final int POINTER_DRAG = 128;
	protected static final int NONE = 0;

	int width;
	int height;
	// traverse(...) has been called since the item took the focus, and traverseOut() not yet
	private boolean inside;

	protected CustomItem(String label) {
		super(label);
	}

	/**
	 * Every key code gives 0 (no game action) in this stub; MIDP's getGameAction gives the game
	 * action that the key is mapped to.
	 */
	public int getGameAction(int keyCode) {
		return 0;
	}

	/** Traversal and key presses; the emulator's Form passes no key releases or pointer events on. */
	protected final int getInteractionModes() {
		return TRAVERSE_HORIZONTAL | TRAVERSE_VERTICAL | KEY_PRESS;
	}

	protected abstract int getMinContentHeight();

	protected abstract int getMinContentWidth();

	protected abstract int getPrefContentHeight(int width);

	protected abstract int getPrefContentWidth(int height);

	protected void hideNotify() {
	}

	protected final void invalidate() {
		repaintOwner();
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected abstract void paint(Graphics g, int w, int h);

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected final void repaint() {
		super.repaint();
	}

	/**
	 * The rectangle is ignored and the whole item is repainted, where MIDP asks for only the given
	 * area.
	 */
	protected final void repaint(int x, int y, int w, int h) {
		repaint();
	}

	protected void showNotify() {
	}

	protected void sizeChanged(int w, int h) {
	}

	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
		return false;
	}

	protected void traverseOut() {
	}

	int paint(Graphics g) {
		width = getPrefContentWidth(-1);
		height = getPrefContentHeight(-1);
		super.paintContent(g);
		g.translate(0, super.getHeight());
		paint(g, width, height);
		return height;
	}

	int getHeight() {
		return super.getHeight() + height;
	}

	boolean isFocusable() {
		return true;
	}

	/**
	 * Taking the focus enters the item with traverse(NONE, ...) unless the form's traversal has
	 * entered it already (the form may then call traverse(...) with its direction); losing the
	 * focus calls traverseOut().
	 */
	void setFocus(boolean state) {
		super.setFocus(state);
		if (state && !inside) {
			inside = true;
			traverseContent(NONE);
		} else if (!state && inside) {
			inside = false;
			traverseOut();
		}
	}

	/**
	 * The form's traversal (UP and DOWN): while the item had the focus already (action), false
	 * from traverse(...) lets the focus move on. The form scrolls to show the item, its top first;
	 * the rectangle that traverse(...) returns is not used.
	 */
	int traverse(int gameKeyCode, int top, int bottom, boolean action) {
		inside = true;
		if (!traverseContent(gameKeyCode) && action) return OUTOFITEM;
		if (top > 0) return -top;
		if (getHeight() > bottom) return Math.min(getHeight() - bottom, -top);
		return 0;
	}

	/** SELECT on the focused item goes to keyPressed, with the key code of FIRE. */
	boolean select() {
		keyPressed(Display.getKeyCode(Canvas.FIRE));
		return true;
	}

	private boolean traverseContent(int dir) {
		return traverse(dir, owner.getWidth(), owner.viewPortHeight, new int[] {0, 0, width, height});
	}
}
