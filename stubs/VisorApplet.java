/*
 * Shows the applet in a Frame and serves as both its stub and its context. abrir sets the stub,
 * then calls init, start and setVisible. showDocument prints each requested page.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Sustituto sencillo del anfitrión del applet (el plug-in de Java del
 * navegador o appletviewer), que no se puede tener aquí. Crea un Frame con el
 * applet real, le da el codebase y el parámetro 'user', e imprime los URL
 * 'javascript:' que el applet pide a la página (success() / failure()).
 * 
 * Uso: VisorApplet <codebase> <id de usuario>
 */
public class VisorApplet implements AppletStub, AppletContext {
	static {
		// Como el plug-in, acepta los URL 'javascript:' que el applet muestra
		URL.setURLStreamHandlerFactory(protocolo -> !"javascript"
				.equals(protocolo) ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				throw new IOException("Sin conexión para " + u);
			}
		});
	}

	private URL codeBase;
	private String user;

	private VisorApplet(URL codeBase, String user) {
		this.codeBase = codeBase;
		this.user = user;
	}

	public static void main(String[] args) throws Exception {
		abrir(new URL(args[0]), args[1]);
	}

	/**
	 * Crea el applet, lo inicia y muestra su ventana.
	 */
	static DigitalizarLoteFile abrir(URL codeBase, String user) {
		DigitalizarLoteFile applet = new DigitalizarLoteFile();
		applet.setStub(new VisorApplet(codeBase, user));
		applet.init();
		applet.start();
		Frame frame = new Frame("DigitalizarLoteFile");
		frame.add(applet);
		frame.setSize(applet.getSize());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
		return applet;
	}

	public boolean isActive() {
		return true;
	}

	/**
	 * Returns the codebase, whereas a browser host gives the URL of the page that holds the
	 * applet.
	 */
	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return "user".equals(name) ? user : null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	public void showDocument(URL url) {
		System.out.println("Página: " + url);
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
