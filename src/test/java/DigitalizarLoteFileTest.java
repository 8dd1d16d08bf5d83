/*
 * Drives the applet through its Swing widgets the way a user would. Before each test, a local
 * upload server is started on a free port, writing into a temporary folder, and the applet is
 * opened through VisorApplet with user id 7. Buttons are clicked on the event thread. Dialogs are
 * answered ahead of time by a polling timer, because the click that opens a modal dialog only
 * returns once the dialog closes. Uploads are checked in two ways: by capturing System.out, where
 * the host prints the javascript: pages the applet requests, and by comparing the files written
 * under salida/7 with the originals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Pruebas de los trabajos del applet, abierto como lo abre el anfitrión.
 */
public class DigitalizarLoteFileTest {
	/**
	 * A fresh folder for each test, deleted afterwards, so the fixed names 'salida' and 'Origen'
	 * can be created once per test without clashing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private DigitalizarLoteFile applet;
	private HttpServer servidor;
	private File salida;
	/** El último mensaje que el applet mostró al importar. */
	private volatile String mensaje;

	@Before
	public void abrir() throws Exception {
		salida = tmp.newFolder("salida");
		// Port 0 lets the system choose a free port, which abrir reads back from the server
		// address.
		servidor = ServidorLote.iniciar(0, "/sgd/", salida);
		abrir("/sgd/");
	}

	private void abrir(String contexto) throws Exception {
		// The server only accepts uploads on the context it was started with, so a different
		// context here gets every chunk answered with 404. The user id 7 becomes the output
		// subfolder.
		applet = VisorApplet.abrir(new URL("http://localhost:" + servidor.getAddress().getPort() + contexto), "7");
	}

	/**
	 * dispose() does not fire windowClosing, so VisorApplet's System.exit handler never runs
	 * between tests.
	 */
	@After
	public void cerrar() {
		((Window) applet.getParent()).dispose();
		servidor.stop(0);
	}

	@Test
	public void abreConLosTiposLasListasYLosBotones() {
		JComboBox<?> tipos = buscar(applet, JComboBox.class).get(0);
		assertEquals(13, tipos.getItemCount());
		assertEquals("Todos los archivos (*.*)", tipos.getItemAt(0).toString());
		// Index 0 is the list of files found in the folder and index 1 the list chosen for import,
		// the order lista(i) depends on.
		assertEquals(2, buscar(applet, JList.class).size());
		for (String b : new String[] { ">>", ">", "<", "<<", "Seleccionar", "Importar" }) {
			// isShowing needs the frame to be visible, which VisorApplet.abrir has already done.
			assertTrue(b, boton(b).isShowing());
		}
	}

	@Test
	public void seleccionarLeeLaCarpetaYSusSubcarpetas() throws Exception {
		File dir = carpeta();
		elegirCarpeta(dir);
		JTextField campo = buscar(applet, JTextField.class).get(0);
		assertEquals(dir.getAbsolutePath(), campo.getText());
		// Sub/b.doc shows that subfolders are walked, and c.txt is left out under the type
		// selected at start. Order is not checked, hence the set.
		assertEquals(Set.of(ruta(dir, "A.pdf"), ruta(dir, "Sub/b.doc")), new HashSet<>(lista(0)));

		// Cancelling the chooser must keep the previous folder and its listing.
		alAbrirse(JFileChooser.class, JFileChooser::cancelSelection);
		pulsar("Seleccionar");
		assertEquals(dir.getAbsolutePath(), campo.getText());
		assertEquals(2, lista(0).size());
	}

	@Test
	public void elTipoVuelveALeerLaCarpeta() throws Exception {
		File dir = carpeta();
		elegirCarpeta(dir);
		JComboBox<?> tipos = buscar(applet, JComboBox.class).get(0);
		enEdt(() -> tipos.setSelectedIndex(10)); // Formato de Documento Portable (.pdf)
		// Picking a type re-reads the chosen folder without a new chooser, so only A.pdf remains.
		assertEquals(List.of(ruta(dir, "A.pdf")), lista(0));
	}

	@Test
	public void lasFlechasMuevenLosArchivos() throws Exception {
		File dir = carpeta();
		elegirCarpeta(dir);
		pulsar(">>");
		assertEquals(List.of(), lista(0));
		assertEquals(2, lista(1).size());
		elegirCarpeta(dir); // lo elegido no se lista de nuevo a la izquierda
		assertEquals(List.of(), lista(0));

		String primero = lista(1).get(0);
		// '<' and '>' move only the selected entries, so one is selected first. After '<', the
		// left list holds just that entry.
		enEdt(() -> buscar(applet, JList.class).get(1).setSelectedIndex(0));
		pulsar("<");
		assertEquals(List.of(primero), lista(0));
		enEdt(() -> buscar(applet, JList.class).get(0).setSelectedIndex(0));
		pulsar(">");
		assertEquals(List.of(), lista(0));
		pulsar("<<");
		assertEquals(2, lista(0).size());
		assertEquals(List.of(), lista(1));
	}

	@Test
	public void importarEnviaLosArchivosPorTrozos() throws Exception {
		File dir = carpeta();
		// Going 1000 bytes over MAX_CHUNK_SIZE makes Grande.pdf need exactly two chunks. Seed 1
		// keeps the content the same on every run.
		byte[] grande = new byte[DigitalizarLoteFile.MAX_CHUNK_SIZE + 1000];
		new Random(1).nextBytes(grande);
		Files.write(new File(dir, "Grande.pdf").toPath(), grande);
		elegirCarpeta(dir);
		pulsar(">>");
		List<String> elegidos = lista(1);
		// A.pdf, Sub/b.doc and Grande.pdf. c.txt never reaches the left list.
		assertEquals(3, elegidos.size());

		String pagina = importar();
		assertEquals("Proceso finalizado satisfactoriamente", mensaje);
		// With limit -1, split keeps trailing empty strings, so the number of pieces minus one
		// counts every occurrence, including one at the very end.
		assertEquals(4, pagina.split("javascript:success\\(\\)", -1).length - 1); // 1 + 1 + 2 trozos
		assertFalse(pagina.contains("failure"));
		for (String elegido : elegidos) {
			// The server keeps only the last path element of the name, so Sub/b.doc arrives as
			// salida/7/b.doc.
			File llegado = new File(salida, "7/" + new File(elegido).getName());
			assertArrayEquals(Files.readAllBytes(new File(elegido).toPath()), Files.readAllBytes(llegado.toPath()));
		}
	}

	@Test
	public void importarAUnContextoQueNoSeSirveFalla() throws Exception {
		((Window) applet.getParent()).dispose();
		// The applet opened by @Before was closed just above. This new one posts under /otro/,
		// which the server answers with 404.
		abrir("/otro/");
		File dir = carpeta();
		Files.write(new File(dir, "Grande.pdf").toPath(), new byte[DigitalizarLoteFile.MAX_CHUNK_SIZE + 1000]);
		elegirCarpeta(dir);
		pulsar(">>");
		String pagina = importar();
		assertEquals(1, pagina.split("javascript:failure\\(\\)", -1).length - 1); // tras el rechazo no se envía más
		assertFalse(pagina.contains("success"));
		assertNotEquals("Proceso finalizado satisfactoriamente", mensaje);
		// The server rejects the chunk before it calls mkdirs, so no user folder appears.
		assertFalse(new File(salida, "7").exists());

		servidor.stop(0); // sin servidor, la conexión falla
		// The failed import emptied the right list, as importar checks, so the files are chosen
		// again.
		elegirCarpeta(dir);
		pulsar(">>");
		importar();
		assertNotEquals("Proceso finalizado satisfactoriamente", mensaje);
	}

	@Test
	public void getFileChoiceOfreceLoQueElFiltroAcepta() throws Exception {
		File pdf = tmp.newFile("a.pdf");
		FileFilter soloPdf = f -> f.getName().endsWith(".pdf");
		// The array lets the dialog callback, which runs on the event thread, report which files
		// the chooser's filter accepts: a.pdf yes, b.txt no.
		boolean[] acepta = new boolean[2];
		alAbrirse(JFileChooser.class, c -> {
			acepta[0] = c.accept(pdf);
			acepta[1] = c.accept(new File(tmp.getRoot(), "b.txt"));
			c.setSelectedFile(pdf);
			c.approveSelection();
		});
		assertEquals(pdf, DigitalizarLoteFile.getFileChoice(applet, tmp.getRoot(), soloPdf, "Elija un PDF"));
		assertArrayEquals(new boolean[] { true, false }, acepta);

		alAbrirse(JFileChooser.class, JFileChooser::cancelSelection);
		// Cancelling yields null, here with a file rather than a folder as the starting point.
		assertNull(DigitalizarLoteFile.getFileChoice(applet, pdf, soloPdf, "Elija un PDF"));
	}

	/**
	 * Pulsa 'Importar', cierra el mensaje final como el usuario, espera al fin
	 * del envío y devuelve lo que se imprimió, con lo que el anfitrión pasó a la
	 * página.
	 */
	private String importar() throws Exception {
		// Cleared so that the wait below only sees the message from this import.
		mensaje = null;
		// The final message box is closed with its first button, and its text is saved for the
		// asserts.
		alAbrirse(JOptionPane.class, p -> {
			mensaje = (String) p.getMessage();
			buscar(p, JButton.class).get(0).doClick();
		});
		PrintStream out = System.out;
		ByteArrayOutputStream impreso = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer before it is read.
		System.setOut(new PrintStream(impreso, true));
		try {
			pulsar("Importar");
			assertNull(mensaje); // la ventana no espera al envío
			// Polls for at most 200 × 50 ms = 10 s and stops once a message has appeared and the
			// right list is empty.
			for (int i = 0; i < 200 && (mensaje == null || !lista(1).isEmpty()); i++) {
				Thread.sleep(50);
			}
		} finally {
			// Restored in finally so that a failed assertion does not leave System.out captured
			// for later tests.
			System.setOut(out);
		}
		// Both buttons must be enabled again once the upload has ended.
		assertTrue(boton("Importar").isEnabled() && boton("Seleccionar").isEnabled());
		assertEquals(List.of(), lista(1));
		return impreso.toString();
	}

	/** Carpeta con A.pdf, Sub/b.doc y c.txt. */
	private File carpeta() throws IOException {
		File dir = tmp.newFolder("Origen");
		new File(dir, "Sub").mkdir();
		// Each file holds its own name as bytes, so the contents differ and the byte comparison
		// after an import would catch mixed-up files.
		for (String nombre : new String[] { "A.pdf", "Sub/b.doc", "c.txt" }) {
			Files.write(new File(dir, nombre).toPath(), nombre.getBytes());
		}
		return dir;
	}

	private static String ruta(File dir, String nombre) {
		return new File(dir, nombre).getAbsolutePath();
	}

	private void elegirCarpeta(File dir) throws Exception {
		alAbrirse(JFileChooser.class, c -> {
			c.setSelectedFile(dir);
			c.approveSelection();
		});
		pulsar("Seleccionar");
	}

	/** Los archivos de la lista izquierda (0) o derecha (1). */
	@SuppressWarnings("unchecked")
	private List<String> lista(int i) {
		JList<String> lista = buscar(applet, JList.class).get(i);
		// Reads the model directly, so this only works while the lists use a DefaultListModel.
		return Collections.list(((DefaultListModel<String>) lista.getModel()).elements());
	}

	private AbstractButton boton(String texto) {
		for (AbstractButton b : buscar(applet, AbstractButton.class)) {
			if (b.getText().equals(texto)) {
				return b;
			}
		}
		throw new AssertionError("Sin botón " + texto);
	}

	private void pulsar(String texto) throws Exception {
		enEdt(() -> boton(texto).doClick());
	}

	private static void enEdt(Runnable r) throws Exception {
		// invokeAndWait runs the action on the event thread and waits for it, so a click that
		// opens a modal dialog returns only after alAbrirse has answered it.
		SwingUtilities.invokeAndWait(r);
	}

	/** Responde, como el usuario, al próximo diálogo que contenga un componente del tipo dado. */
	private static <T> void alAbrirse(Class<T> tipo, Consumer<T> respuesta) {
		// A Swing Timer fires on the event thread and keeps firing while a modal dialog runs its
		// own event loop. It polls every 100 ms and must be armed before the click that opens the
		// dialog.
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				// Only a showing Dialog that contains the type counts, so the applet frame and
				// dialogs already closed are skipped.
				if (w instanceof Dialog && w.isShowing() && !buscar(w, tipo).isEmpty()) {
					// Stopped before answering, so the same dialog is never answered twice.
					timer.stop();
					respuesta.accept(buscar(w, tipo).get(0));
					return;
				}
			}
		});
		timer.start();
	}

	private static <T> List<T> buscar(Container c, Class<T> tipo) {
		List<T> hallados = new ArrayList<>();
		// Walks the tree depth-first in component order, which fixes the indices used with get(0)
		// and get(1).
		for (Component hijo : c.getComponents()) {
			if (tipo.isInstance(hijo)) {
				hallados.add(tipo.cast(hijo));
			}
			if (hijo instanceof Container) {
				hallados.addAll(buscar((Container) hijo, tipo));
			}
		}
		return hallados;
	}
}
