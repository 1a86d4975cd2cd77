/*
 * Drives the key store chooser dialog the way a user would and checks what it returns and what it
 * remembers. Class setup issues a CA and two user certificates once. Each test's setup writes a
 * new personal store holding both user keys and a trust store holding the CA into a temporary
 * folder. A test queues the dialog's construction on the event thread, finds the showing window by
 * its title, works its components on the event thread, then presses a button and reads the result
 * from the finished task. The waiting helpers bound every wait by TIMEOUT, and windows left
 * showing are disposed after each test.
 */
package com.tordafen.keystore.ui;

import static com.tordafen.keystore.ui.KeyStoresConstants.DISPLAY_KEYSTORE_ONLY;
import static com.tordafen.keystore.ui.KeyStoresConstants.DISPLAY_TRUSTSTORE_ONLY;
import static com.tordafen.keystore.ui.KeyStoresConstants.DISPLAY_TRUST_AND_KEY_STORES;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.TestCertificates;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.file.FileKeyStoreManager;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.util.template.IdentityResolver;
import com.tordafen.keystore.util.template.TemplateFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Swing jobs, driven as a user would (needs a display: Xvfb). The modal dialogs run on the
 * event thread; the test finds them among the windows and answers them, each wait bounded.
 */
public class KeyStoresDialogTest {

	/**
	 * Bound in milliseconds for each single wait: a task's get, and the whole polling loop in
	 * poll.
	 */
	private static final long TIMEOUT = 10000;

	private static final String TITLE = "Key stores";

	/**
	 * Built once for the class; users[i] is signed by ca and holds the public half of userKeys[i],
	 * so each chain {users[i], ca} is consistent.
	 */
	private static KeyPair caKeys;
	private static X509Certificate ca;
	private static final KeyPair[] userKeys = new KeyPair[2];
	private static final X509Certificate[] users = new X509Certificate[2];

	/**
	 * Each test gets a new empty root, so stores changed or damaged by one test never reach the
	 * next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileKeyStoreManager manager;
	private LP7Handler trust;
	/**
	 * One instance per test, handed to every dialog that test opens, so the size and tab one
	 * dialog writes are what the next one reads.
	 */
	private final Properties properties = new Properties();

	@BeforeClass
	public static void certificates() throws Exception {
		caKeys = TestCertificates.keyPair();
		ca = TestCertificates.selfSigned("CN=Test CA, O=Tordafen Test", caKeys, true, 3650);
		for (int i = 0; i < users.length; i++) {
			userKeys[i] = TestCertificates.keyPair();
			users[i] = TestCertificates.issue("CN=User " + i + ", O=Tordafen Test", userKeys[i], ca, caKeys.getPrivate(), false, 365);
		}
	}

	/** A home whose personal store holds two keys and whose trust store holds the CA, drawn with a 240x60 icon. */
	@Before
	public void home() throws Exception {
		manager = new FileKeyStoreManager(folder.getRoot());
		LP7Handler stores = manager.getStoreDefaultDirectory();
		LP7Handler personal = manager.createPersonalStore(stores, "personal");
		for (int i = 0; i < users.length; i++) {
			Certificate[] chain = {users[i], ca};
			String alias = DigestUtils.digestCertificateSHA1(users[i]);
			manager.storeDecoratorAndKey(personal, alias, "secret".toCharArray(), userKeys[i].getPrivate(), chain,
					new CertificatePropertyDecorator(alias, "User " + i, "Key of user " + i, null, null, chain, true), null);
		}
		trust = manager.createTrustStore(stores, "trust");
		String alias = DigestUtils.digestCertificateSHA1(ca);
		// The blank 240x60 icon is what the cell test later expects drawn at 120x30, half of each
		// side.
		manager.storeDecorator(trust, alias, new CertificatePropertyDecorator(alias, "Test CA", "The test CA",
				new ImageIcon(new BufferedImage(240, 60, BufferedImage.TYPE_INT_ARGB)), null, new Certificate[] {ca}, false));
	}

	@After
	public void closeWindows() throws Exception {
		// Runs even after a failed assertion, so a dialog left open cannot be found by the next
		// test's title search.
		edt(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					window.dispose();
				}
			}
			return null;
		});
	}

	/** Pick the second personal key; the dialog's size and tab are kept for the next dialog. */
	@Test
	public void picksAKeyAndKeepsSizeAndTab() throws Exception {
		FutureTask<KeyStoresDialog> shown = open(DISPLAY_TRUST_AND_KEY_STORES);
		JDialog dialog = dialog(TITLE);
		LP7Key key = edt(() -> {
			JTabbedPane tabs = all(dialog, JTabbedPane.class).get(0);
			List<KeyStoreView> lists = all(dialog, KeyStoreView.class);
			assertEquals(Arrays.asList("personal", "trust"), titles(tabs));
			assertEquals(2, lists.get(0).getModel().getSize());
			assertEquals(1, lists.get(1).getModel().getSize());
			// Moving to the trust tab and back means the tab remembered at the end must be the
			// last one chosen, "personal".
			tabs.setSelectedIndex(1);
			tabs.setSelectedIndex(0);
			lists.get(0).setSelectedIndex(1);
			dialog.setSize(620, 410);
			// Index 1 is the second key; its LP7Key is returned so the dialog's result can be
			// compared with it.
			return lists.get(0).getSelectedValue();
		});
		click(dialog, "OK");
		KeyStoresDialog chosen = shown.get(TIMEOUT, MILLISECONDS);
		LP7CertificateDecorator expected = key.loadDecorator();
		assertEquals(key.getFile(), chosen.getSelectedDecoratorFile());
		assertEquals(expected.getName(), chosen.getSelectedCertificateDecorator().getName());
		assertEquals(expected.getProperty("key.dn"), chosen.getSelectedCertificateDecorator().getProperty("key.dn"));
		assertEquals("620", properties.getProperty("keystore.manager.dialog.width"));
		assertEquals("410", properties.getProperty("keystore.manager.dialog.height"));
		assertEquals("personal", properties.getProperty("keystoresview.selected"));
		// The next dialog opens at that size on that tab; one left on the trust tab makes the next open there.
		for (String tab : new String[] {"personal", "trust"}) {
			shown = open(DISPLAY_TRUST_AND_KEY_STORES);
			JDialog next = dialog(TITLE);
			assertEquals(tab, edt(() -> {
				assertEquals(new Dimension(620, 410), next.getSize());
				JTabbedPane tabs = all(next, JTabbedPane.class).get(0);
				String title = tabs.getTitleAt(tabs.getSelectedIndex());
				tabs.setSelectedIndex(1);
				return title;
			}));
			click(next, "Cancel");
			shown.get(TIMEOUT, MILLISECONDS);
		}
	}

	/** Each store type shows its kind of stores. */
	@Test
	public void showsTheStoresOfTheType() throws Exception {
		// Parallel arrays: types[i] must show exactly the tab titles titles[i], in that order.
		int[] types = {DISPLAY_TRUSTSTORE_ONLY, DISPLAY_KEYSTORE_ONLY, DISPLAY_TRUST_AND_KEY_STORES};
		String[][] titles = {{"trust"}, {"personal"}, {"personal", "trust"}};
		for (int i = 0; i < types.length; i++) {
			FutureTask<KeyStoresDialog> shown = open(types[i]);
			JDialog dialog = dialog(TITLE);
			assertEquals(Arrays.asList(titles[i]), edt(() -> titles(all(dialog, JTabbedPane.class).get(0))));
			click(dialog, "Cancel");
			shown.get(TIMEOUT, MILLISECONDS);
		}
	}

	/** OK with no key or a damaged one shows an error and keeps the dialog; Cancel, Escape and closing choose nothing. */
	@Test
	public void mistakesKeepTheDialogAndClosingChoosesNothing() throws Exception {
		FutureTask<KeyStoresDialog> shown = open(DISPLAY_KEYSTORE_ONLY);
		JDialog dialog = dialog(TITLE);
		click(dialog, "OK");
		assertEquals("Please select a key.", answerError());
		assertTrue(edt(dialog::isShowing));
		File damaged = edt(() -> {
			KeyStoreView list = all(dialog, KeyStoreView.class).get(0);
			list.setSelectedIndex(0);
			return list.getSelectedValue().getFile();
		});
		// Three bytes are not a loadable key file, so the next OK must fail to load the selected
		// key.
		Files.write(damaged.toPath(), new byte[] {1, 2, 3});
		click(dialog, "OK");
		assertTrue(answerError().startsWith("The selected key cannot be loaded."));
		assertTrue(edt(dialog::isShowing));
		click(dialog, "Cancel");
		assertNothingChosen(shown.get(TIMEOUT, MILLISECONDS));

		// Both passes select a key first, showing that a selection without OK still returns
		// nothing after Escape or a window close.
		for (boolean escape : new boolean[] {true, false}) {
			shown = open(DISPLAY_KEYSTORE_ONLY);
			JDialog next = dialog(TITLE);
			// Queued without waiting, because the result is read from shown once the dialog has
			// closed.
			SwingUtilities.invokeLater(() -> {
				all(next, KeyStoreView.class).get(0).setSelectedIndex(1);
				JRootPane root = next.getRootPane();
				if (escape) {
					root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
				} else {
					next.dispatchEvent(new WindowEvent(next, WindowEvent.WINDOW_CLOSING));
				}
			});
			assertNothingChosen(shown.get(TIMEOUT, MILLISECONDS));
		}
	}

	/** A key's cell shows the template text and the framed icon; a damaged decorator shows the load error and the error icon. */
	@Test
	public void cellShowsTheKeyOrItsLoadError() throws Exception {
		// The view is built on the trust store alone, outside any dialog, so its renderer can be
		// called directly.
		KeyStoreView list = edt(() -> new KeyStoreView(manager, trust));
		LP7Key key = list.getModel().getElementAt(0);
		// The same callable renders index 0 as selected and focused, before and after the file is
		// damaged.
		Callable<KeyDecoratorView> cell = () -> (KeyDecoratorView) list.getCellRenderer().getListCellRendererComponent(list, key, 0, true, true);
		KeyDecoratorView view = edt(cell);
		String text = edt(() -> text(view));
		// The expected id is the upper-case hex digest with a space after every six characters
		// except at the end. For example, a 40-character digest becomes six groups of six and one
		// group of four, all in braces.
		String id = "{" + DigestUtils.digestCertificateSHA1(ca).toUpperCase().replaceAll("(.{6})(?=.)", "$1 ") + "}";
		// The CA subject "CN=Test CA, O=Tordafen Test" is expected with its parts reversed,
		// organisation first.
		for (String part : new String[] {"Test CA", "The test CA", "Tordafen Test, Test CA", id}) {
			assertTrue(text, text.contains(part));
		}
		assertIcon(120, 30, view);
		// With an identity resolver and a renderer that returns its argument, $key.name$ renders
		// as its own name, and the surrounding markup is left untouched.
		assertEquals("<b>key.name</b>", TemplateFactory.parse("<b>$key.name$</b>").bind(new IdentityResolver()).render(tag -> tag).toString());
		Files.write(key.getFile().toPath(), new byte[] {1, 2, 3});
		KeyDecoratorView broken = edt(cell);
		assertTrue(edt(() -> text(broken)).contains("The key decorator cannot be loaded."));
		assertIcon(16, 16, broken);
	}

	/** A double click shows the key's certificate; Remove, confirmed, deletes the key and refreshes the list. */
	@Test
	public void viewsAndRemovesAKey() throws Exception {
		FutureTask<KeyStoresDialog> shown = open(DISPLAY_KEYSTORE_ONLY);
		JDialog dialog = dialog(TITLE);
		KeyStoreView list = edt(() -> all(dialog, KeyStoreView.class).get(0));
		LP7Key kept = list.getModel().getElementAt(0);
		LP7Key removed = list.getModel().getElementAt(1);
		SwingUtilities.invokeLater(() -> {
			list.setSelectedIndex(0);
			// A two-click event at (5,5) falls inside the first cell. It is queued rather than
			// awaited because the certificate viewer it opens is modal.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		JDialog viewer = dialog("Certificate");
		String text = edt(() -> all(viewer, JTextArea.class).get(0).getText());
		// Element 0 of the path is the end-entity certificate, the one the viewer lists first.
		X509Certificate certificate = (X509Certificate) kept.loadDecorator().getCertificatePath()[0];
		assertTrue(text, text.startsWith("Subject: " + certificate.getSubjectX500Principal()));
		assertTrue(text, text.endsWith("The path is trusted."));
		SwingUtilities.invokeLater(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));

		// indexToLocation gives the top-left corner of the second cell; adding 5 to each
		// coordinate puts the right-button release inside it.
		Point at = edt(() -> list.indexToLocation(1));
		SwingUtilities.invokeLater(() -> list.dispatchEvent(
				new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, at.x + 5, at.y + 5, 1, true, MouseEvent.BUTTON3)));
		// Null searches every window, because the popup menu holding Remove is not looked for
		// inside the dialog.
		click(null, "Remove");
		// The Yes label comes from UIManager, so the button is found whatever text the look and
		// feel uses.
		click(dialog("Remove key"), UIManager.getString("OptionPane.yesButtonText"));
		// The removal happens after the queued click, so the test polls until the list shrinks to
		// one key.
		poll(() -> list.getModel().getSize() == 1 ? list : null);
		assertFalse(removed.doesExist());
		assertEquals(kept.getFile(), list.getModel().getElementAt(0).getFile());
		click(dialog, "Cancel");
		shown.get(TIMEOUT, MILLISECONDS);
	}

	/**
	 * Queued without waiting, so the test thread stays free to find and answer the dialog while it
	 * shows; the dialog object comes back through the task.
	 */
	private FutureTask<KeyStoresDialog> open(int storeType) {
		FutureTask<KeyStoresDialog> shown = new FutureTask<>(() -> new KeyStoresDialog((Window) null, manager, properties, storeType));
		SwingUtilities.invokeLater(shown);
		return shown;
	}

	private static void assertNothingChosen(KeyStoresDialog dialog) {
		assertNull(dialog.getSelectedDecoratorFile());
		assertNull(dialog.getSelectedCertificateDecorator());
	}

	private static void assertIcon(int width, int height, KeyDecoratorView view) {
		Icon icon = all(view, JButton.class).get(0).getIcon();
		assertEquals(new Dimension(width, height), new Dimension(icon.getIconWidth(), icon.getIconHeight()));
	}

	/** Waits for the error message, presses its OK button and returns the message. */
	private static String answerError() throws Exception {
		// Waits for a showing dialog titled "Error".
		JDialog error = dialog("Error");
		// getMessage returns an Object, so String.valueOf turns it into the text compared by the
		// tests.
		String message = edt(() -> String.valueOf(all(error, JOptionPane.class).get(0).getMessage()));
		click(error, UIManager.getString("OptionPane.okButtonText"));
		// Waits until the error has closed, so a later search for "Error" cannot find this same
		// dialog again.
		poll(() -> error.isShowing() ? null : error);
		return message;
	}

	private static List<String> titles(JTabbedPane tabs) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		return titles;
	}

	/**
	 * Returns the document's plain text without markup; the callers run it on the event thread.
	 */
	private static String text(Container view) throws Exception {
		JEditorPane editor = all(view, JEditorPane.class).get(0);
		return editor.getDocument().getText(0, editor.getDocument().getLength());
	}

	private static JDialog dialog(String title) throws Exception {
		return poll(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			return null;
		});
	}

	/** Waits for a showing button or menu item with the text, in the window or, when null, in any, and clicks it. */
	private static void click(Window window, String text) throws Exception {
		// Only showing buttons match, so a button of a closed dialog or of a hidden component is
		// never pressed.
		AbstractButton button = poll(() -> {
			for (Window each : window == null ? Window.getWindows() : new Window[] {window}) {
				for (AbstractButton candidate : all(each, AbstractButton.class)) {
					if (candidate.isShowing() && text.equals(candidate.getText())) {
						return candidate;
					}
				}
			}
			return null;
		});
		// Queued without waiting, because pressing a button can open a modal dialog, and waiting
		// for the click to finish would stall the test.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * A depth-first search of the component tree below root, not including root itself. Results
	 * come in child order, so get(0) is the first match. Components on tabs that are not selected
	 * are still children, which is why lists.get(0) is the personal store's view.
	 */
	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** Asks the event thread until it answers something not null. */
	private static <T> T poll(Callable<T> question) throws Exception {
		// There is always at least one attempt, with 20 ms between attempts. Each attempt is
		// itself bounded by TIMEOUT, so the whole wait can run past the deadline by up to one
		// attempt.
		long end = System.currentTimeMillis() + TIMEOUT;
		for (T answer = edt(question); ; answer = edt(question)) {
			if (answer != null) {
				return answer;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting on the user interface");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Must be called off the event thread. Called on it, the task would wait behind the caller and
	 * get would time out. An Error thrown by the call, such as a failed assertion inside a lambda,
	 * is unwrapped so JUnit reports that failure itself; any other failure stays wrapped in an
	 * ExecutionException.
	 */
	private static <T> T edt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeLater(task);
		try {
			return task.get(TIMEOUT, MILLISECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw e;
		}
	}
}
