/*
 * Shows one key as a list cell: a bare icon button above a read-only HTML pane filled from a
 * class-wide template. setKey asks the key store manager for the key's decorator and passes it to
 * setDecorator, which renders the template text and sets a framed key icon. The template's values
 * come from the resolver, which reads properties of whichever decorator is current and formats
 * "key.id" with an IdFormat. If loading or rendering fails, the pane shows an error message with
 * the exception, the error icon is set and the view is disabled.
 */
package com.tordafen.keystore.ui;

import com.tordafen.commons.utils.BundleHelper;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LP7KeyStoreManager;
import com.tordafen.keystore.LP7PropertyDecorator;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.file.LP7HandlerTransferable;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.util.IdFormat;
import com.tordafen.keystore.util.ImageRenderer;
import com.tordafen.keystore.util.template.IdentityResolver;
import com.tordafen.keystore.util.template.Resolver;
import com.tordafen.keystore.util.template.TemplateFactory;
import com.tordafen.keystore.util.template.cluster.Template;

import java.awt.BorderLayout;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.text.Format;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * This object is used by the JList(s).
 *
 *
 * @see LP7Handler
 * @see KeyStoreView
 */
public class KeyDecoratorView extends LP7Renderer
{
	/**
	 * serialVersionUID.
	 */
	public static final long serialVersionUID = 0L;

	/** Define the logger. */
	private static final LPLogger logger = LPLogger.getLogger(KeyDecoratorView.class);

	private static final Icon ERROR_ICON = Resources.getError();

	private static final ResourceBundle bundle = BundleHelper.getBundle(KeyDecoratorView.class);

	/**
	 * Parsed once when the class loads and shared by every instance; which values appear depends
	 * on the resolver passed to render.
	 */
	private static final Template TEMPLATE = TemplateFactory.parse(bundle.getString("lex.persona.key.description"));

	private final JButton image;

	private final JEditorPane text;

	/**
	 * Set by casting in setDecorator; the resolver reads it, so it must be set before rendering,
	 * and null makes every property resolve to null.
	 */
	private LP7CertificateDecorator decorator;

	private final transient Resolver resolver;

	/**
	 * Maps a property name to the format used when that property is resolved; only "key.id" has an
	 * entry, so other values pass through unformatted.
	 */
	private final transient Map<String, IdFormat> formats;

	/**
	 * Set only by the three-argument setKey and used as the drag payload.
	 */
	private transient LP7Key key;

	/**
	 * Constructor of KeyDecoratorView.
	 */
	public KeyDecoratorView()
	{
		setOpaque(false);

		JPanel panBut = new JPanel();
		panBut.setOpaque(false);
		panBut.setFocusable(false);
		panBut.setRequestFocusEnabled(false);
		// The button only displays the icon: border, content fill and focus painting are all
		// switched off so it looks like a plain image.
		image = new JButton((Icon)null);
		image.setBorder(null);
		image.setEnabled(true);
		image.setFocusable(false);
		image.setRequestFocusEnabled(false);
		image.setOpaque(false);
		image.setBorderPainted(false);
		image.setContentAreaFilled(false);
		image.setFocusPainted(false);
		panBut.add(image, BorderLayout.NORTH);
		add(panBut);
		text = new JEditorPane();
		// HTML content type lets template markup and the "<br>" added by setErrorText render as
		// formatting.
		text.setContentType("text/html"); //$NON-NLS-1$
		text.setDoubleBuffered(true);
		// Not editable, focusable, draggable or a drop target, so the pane only displays text.
		text.setEditable(false);
		text.setEnabled(true);
		text.setFocusCycleRoot(false);
		text.setFocusable(false);
		text.setOpaque(false);
		text.setRequestFocusEnabled(false);
		text.setVerifyInputWhenFocusTarget(false);
		text.setDragEnabled(false);
		text.enableInputMethods(false);
		text.setDropTarget(null);
		add(text);

		formats = new HashMap<String, IdFormat>();
		formats.put("key.id", new IdFormat());

		// Binds the shared TEMPLATE again on every construction; each render still receives this
		// view's own resolver.
		TEMPLATE.bind(new IdentityResolver());

		resolver = new Resolver()
		{

			@Override
			public Object resolveTag(String property)
			{
				// Tag names resolve to themselves.
				return property;
			}

			@Override
			public Object resolveObject(Object property)
			{
				if(null == decorator)
				{
					return null;
				}
				Object value = decorator.getProperty((String)property);
				Format format = formats.get(property);

				// A missing property renders as an empty string and never reaches the format; a
				// present "key.id" value v becomes IdFormat.format(v).
				if (value == null)
					return ""; //$NON-NLS-1$
				return (null == format) ? value : format.format(value);
			}

		};

	}

	/**
	 * @param keyStoreManager the key store manager object.
	 * @param keyStore keystore.
	 * @param alias key alias.
	 */
	public void setKey(LP7KeyStoreManager keyStoreManager, LP7Handler keyStore, String alias)
	{
		// Stored here because dragGestureRecognized needs the key later.
		key = keyStoreManager.getKey(keyStore, alias);
		setKey(keyStoreManager, key);
	}

	/**
	 * @param keyStoreManager the key store manager object.
	 * @param key key.
	 */
	public void setKey(LP7KeyStoreManager keyStoreManager, LP7Key key)
	{
		try
		{
			LP7PropertyDecorator propertyDecorator = keyStoreManager.loadKeyDecorator(key);
			setDecorator(propertyDecorator);
		}
		catch(Exception e)
		{
			// Any exception from loading or rendering ends here, so the cell shows an error
			// instead of propagating to the list painting.
			logger.warn(e.getMessage(), e);
			setErrorText(bundle.getString("decorator.load.error"), e); //$NON-NLS-1$
			setEnabled(false);
		}
	}

	/**
	 * @param keyPropertyDecorator decorator for key.
	 */
	public void setDecorator(LP7PropertyDecorator keyPropertyDecorator)
	{
		decorator = (LP7CertificateDecorator) keyPropertyDecorator;
		// A null decorator only clears the icon; the pane keeps whatever text it last had.
		if(decorator == null)
		{
			image.setIcon(null);
		}
		else
		{

			text.setText(TEMPLATE.render(resolver).toString());

			Icon icon = (Icon) keyPropertyDecorator.getProperty("key.icon");
			// The "key.icon" property is cast to ImageIcon; any other type throws
			// ClassCastException, which setKey's catch turns into the error view.
			image.setIcon(ImageRenderer.getFramedIcon((ImageIcon)icon, null, true));
		}
	}

	public final void dragGestureRecognized(final DragGestureEvent event)
	{
		final LP7HandlerTransferable transferable = new LP7HandlerTransferable((LP7Handler)key);
		// The current key is offered as a link drop.
		event.startDrag(DragSource.DefaultLinkDrop, transferable);
	}

	/**
	 * @param message text message.
	 * @param itException exception.
	 */
	public void setErrorText(String message, Throwable itException)
	{
		// The exception's string form follows the message on a new HTML line.
		text.setText(message + "<br>" + itException); //$NON-NLS-1$
		image.setIcon(ERROR_ICON);
	}

}
