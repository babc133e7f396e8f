package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextInputTest {

	private static TextInput input(String text, int maxLength) {
		TextInput t = new TextInput(GameScreenTest.app(), text, maxLength, TextInput.MODE_DEFAULT);
		t.setActive(true);
		return t;
	}

	@Test
	public void twoPressesOfKey2TypeB() {
		TextInput t = input("", 10);

		assertTrue(t.handleKey('2'));
		// A second press of the same key cycles a to b in place: one char, caret at 1.
		t.handleKey('2');

		assertEquals("b", t.getText());
		assertEquals(1, t.getCaretPosition());
	}

	@Test
	public void hashSwitchesToUpperCaseThenDigits() {
		TextInput t = input("", 10);

		t.handleKey('#');
		assertEquals(TextInput.MODE_UPPER, t.getInputMode());
		// In upper mode one tap of 3 gives D.
		t.handleKey('3');
		t.handleKey('#');
		// A second # leaves upper case for mode 0, where 3 types the digit itself.
		assertEquals(0, t.getInputMode());
		t.handleKey('3');

		assertEquals("D3", t.getText());
	}

	@Test
	public void deleteRemovesCharBeforeCaret() {
		TextInput t = input("abc", 10);

		t.handleKey(-3); // LEFT: caret between b and c
		t.handleKey(-8); // the clear key

		assertEquals("ac", t.getText());
		assertEquals(1, t.getCaretPosition());
	}

	@Test
	public void maxLengthHoldsAndFullFieldKeepsItsLastChar() {
		TextInput t = input("ab", 3);

		t.handleKey('4'); // g
		t.handleKey('5'); // field full: j is not typed
		t.handleKey('5'); // and a second tap does not replace the g

		assertEquals("abg", t.getText());
	}

	@Test
	public void starOpensSymbolPickerWhoseChoiceIsInserted() {
		GameScreen app = GameScreenTest.app();
		TextInput t = input("a", 10);

		t.handleKey('*');
		SymbolPicker picker = (SymbolPicker) app.getScreen();
		picker.onKeyAction(-5); // FIRE on the first selected symbol

		assertEquals("a.", t.getText());
	}
}
