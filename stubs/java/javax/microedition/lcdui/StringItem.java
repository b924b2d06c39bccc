package javax.microedition.lcdui;

/**
 * Host stand-in: replaces MicroEmulator 2.0.4's StringItem when this class comes first on the
 * class path (the README's start command, and the tests). MIDP lets the user focus an item that
 * has a default command, such as a BUTTON StringItem ("Start" on the transfer screen), and SELECT
 * then runs that command; the emulator's own StringItem can never take the focus, so such buttons
 * cannot be pressed in its window. Otherwise this behaves as the emulator's class.
 */
public class StringItem extends Item {
	StringComponent stringComponent;

	public StringItem(String label, String text) {
		this(label, text, PLAIN);
	}

	public StringItem(String label, String text, int appearanceMode) {
		super(label);
		stringComponent = new StringComponent(text);
	}

	/**
	 * The mode given to the constructor is ignored and PLAIN is always returned; MIDP returns the
	 * mode the item was created with.
	 */
	public int getAppearanceMode() {
		return PLAIN;
	}

	public Font getFont() {
		return Font.getDefaultFont();
	}

	public void setFont(Font font) {
	}

	public void setPreferredSize(int width, int height) {
	}

	public String getText() {
		return stringComponent.getText();
	}

	public void setText(String text) {
		stringComponent.setText(text);
		repaint();
	}

	/** Focusable when it has a default command; SELECT on it then runs that command (Item.select). */
	boolean isFocusable() {
		return defaultCommand != null;
	}

	int getHeight() {
		return super.getHeight() + stringComponent.getHeight();
	}

	int paint(Graphics g) {
		super.paintContent(g);
		g.translate(0, super.getHeight());
		stringComponent.invertPaint(hasFocus());
		stringComponent.paint(g);
		g.translate(0, -super.getHeight());
		return getHeight();
	}

	int traverse(int gameKeyCode, int top, int bottom, boolean action) {
		Font f = Font.getDefaultFont();
		if (gameKeyCode == Canvas.UP) {
			if (top > 0) return top % f.getHeight() == 0 ? -f.getHeight() : -(top % f.getHeight());
			return Integer.MAX_VALUE;
		}
		if (gameKeyCode == Canvas.DOWN) {
			if (bottom < getHeight()) return getHeight() - bottom < f.getHeight() ? getHeight() - bottom : f.getHeight();
			return Integer.MAX_VALUE;
		}
		return 0;
	}
}
