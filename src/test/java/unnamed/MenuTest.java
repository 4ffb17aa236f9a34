/*
 * Drives the running MIDlet through the main menu. It turns the carousel both ways while checking
 * its label and the label panel, opens the Exit dialog and cancels it, then opens each item's
 * screen and leaves it with that screen's own keys. Phone.open counts Down presses from the
 * carousel's current item, so the carousel is put back on Easy before that loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 4: the main menu's carousel, each item's screen, and the exit dialog. */
public class MenuTest
{
	@Test
	public void menuTurnsOpensEachItemAndAsksBeforeExit() throws Exception
	{
		StageScene menu = Phone.toMenu();
		ScrollMenu carousel = (ScrollMenu) Phone.get(menu, "cursorMenu");
		TextPanel label = (TextPanel) Phone.get(menu, "panel");
		assertEquals("Easy", menu.getLabel());
		Phone.press(Phone.DOWN);
		Phone.until(() -> carousel.isActive(), 3000);
		assertEquals("Normal", menu.getLabel());
		Phone.until(() -> "Normal".equals(((String[]) Phone.get(label, "texts"))[0]), 3000);
		Phone.press(Phone.UP);
		Phone.until(() -> carousel.isActive(), 3000);
		// From Normal, one Up gives Easy and a second Up wraps round to Exit.
		Phone.press(Phone.UP);
		Phone.until(() -> carousel.isActive(), 3000);
		assertEquals("Exit", menu.getLabel());

		// Exit asks: the right soft key closes the dialog and gives the carousel back
		MenuPanel dialog = (MenuPanel) Phone.get(menu, "menuPanel");
		Phone.press(Phone.FIRE);
		Phone.until(() -> dialog.isVisible(), 3000);
		assertFalse(carousel.isVisible());
		Phone.press(Phone.SOFT2);
		assertFalse(dialog.isVisible());
		assertTrue(carousel.isVisible());
		// nextId is still 1: cancelling the dialog kept the menu screen.
		assertEquals(1, GameEngine.screen.nextId);
		Phone.press(Phone.DOWN);
		Phone.until(() -> carousel.isActive(), 3000);
		assertEquals("Easy", menu.getLabel());

		// items 1-8 open their screens; each goes back to the menu
		int[] ids = { 13, 14, 15, 16, 12, 6, 3, 4 };
		// Each row pairs with ids[i]. The four game screens are left through the pause menu's
		// third item; the others are left by Fire or the left soft key.
		int[][] back = { { Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.FIRE }, { Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.FIRE },
				{ Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.FIRE }, { Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.FIRE }, { Phone.FIRE },
				{ Phone.FIRE }, { Phone.SOFT1 }, { Phone.FIRE } };
		for (int i = 0; i < ids.length; i++)
		{
			Phone.open(i, ids[i]);
			Phone.press(back[i]);
		}

		Phone.await(1);
	}
}
