import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pruebas de los trabajos del applet, abierto como lo abre el anfitrión.
 */
public class DigitalizarLoteFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private DigitalizarLoteFile applet;

	@Before
	public void abrir() throws Exception {
		applet = VisorApplet.abrir(new URL("http://localhost:1/sgd/"), "7");
	}

	@After
	public void cerrar() {
		((Window) applet.getParent()).dispose();
	}

	@Test
	public void abreConLosTiposLasListasYLosBotones() {
		JComboBox<?> tipos = buscar(applet, JComboBox.class).get(0);
		assertEquals(13, tipos.getItemCount());
		assertEquals("Todos los archivos (*.*)", tipos.getItemAt(0).toString());
		assertEquals(2, buscar(applet, JList.class).size());
		for (String b : new String[] { ">>", ">", "<", "<<", "Seleccionar", "Importar" }) {
			assertTrue(b, boton(b).isShowing());
		}
	}

	@Test
	public void seleccionarLeeLaCarpetaYSusSubcarpetas() throws Exception {
		File dir = carpeta();
		elegirCarpeta(dir);
		JTextField campo = buscar(applet, JTextField.class).get(0);
		assertEquals(dir.getAbsolutePath(), campo.getText());
		assertEquals(Set.of(ruta(dir, "a.pdf"), ruta(dir, "sub/b.doc")), new HashSet<>(lista(0)));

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
		assertEquals(List.of(ruta(dir, "a.pdf")), lista(0));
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

	/** Carpeta con a.pdf, sub/b.doc y c.txt. */
	private File carpeta() throws IOException {
		File dir = tmp.newFolder("origen");
		new File(dir, "sub").mkdir();
		for (String nombre : new String[] { "a.pdf", "sub/b.doc", "c.txt" }) {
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
		SwingUtilities.invokeAndWait(r);
	}

	/** Responde, como el usuario, al próximo diálogo que contenga un componente del tipo dado. */
	static <T> void alAbrirse(Class<T> tipo, Consumer<T> respuesta) {
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && !buscar(w, tipo).isEmpty()) {
					timer.stop();
					respuesta.accept(buscar(w, tipo).get(0));
					return;
				}
			}
		});
		timer.start();
	}

	static <T> List<T> buscar(Container c, Class<T> tipo) {
		List<T> hallados = new ArrayList<>();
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
