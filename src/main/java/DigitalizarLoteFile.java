/*
 * Swing applet that lets a user pick a local folder, lists the files under it whose names end in
 * the chosen extensions, and moves names between a candidate list and an upload list. When the
 * user starts the import, a worker thread sends each file in the upload list to a server endpoint
 * beside the applet's codebase. Each file goes as one or more HTTP POST requests with headers that
 * say which chunk it is. The server's reply to every chunk is passed to the page's script before
 * the next chunk is sent. The extension filter in ext and the two list models are shared by the
 * listing, the move buttons and the upload.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Applet para importar archivos en fomato digital desde un carpeta local. Es
 * necesario transferir el archivo de forma parcial 'trozos' al servidor para
 * soportar archivos de cualquier tamaño.
 */

public class DigitalizarLoteFile extends Applet implements ActionListener {
	/**
	 * MAX_CHUNK_SIZE is exactly 1000 times this buffer, so one chunk takes at most 1000 full
	 * buffer reads.
	 */
	public static final int BUFFER_SIZE = 4096; // buffer for http input/output
												// channel
	public static final int MAX_CHUNK_SIZE = 4096000; // max chunk length
	/**
	 * These header names go on every chunk request, along with a per-file client ID, so chunks of
	 * the same file can be grouped and ordered on the receiving side.
	 */
	public static final String FILE_NAME_HEADER = "Transfer-File-Name";
	public static final String CLIENT_ID_HEADER = "Transfer-Client-ID";
	public static final String FILE_CHUNK_HEADER = "Transfer-File-Chunk";
	public static final String USER_ID_HEADER = "User-id-Chunk";
	public static final String FILE_CHUNK_COUNT_HEADER = "Transfer-File-Chunk-Count";
	private JButton select = new JButton("Seleccionar");
	private JButton importar = new JButton("Importar");
	private JButton salir = new JButton("Salir");
	private JPanel panelCentral = new JPanel(new BorderLayout());
	private JPanel panelFlechaCentral = new JPanel(new FlowLayout());
	private JPanel panelFlecha = new JPanel(new GridLayout(7, 1));
	private JTextField carpeta = new JTextField();
	private JFileChooser ubicacion = new JFileChooser();
	/**
	 * Each Item pairs a label with a comma-separated list of lowercase extensions; leer splits
	 * that list into ext.
	 */
	private JComboBox extensiones;
	private JButton addAll = new JButton(">>");
	private JButton add = new JButton(">");
	private JButton sub = new JButton("<");
	private JButton subAll = new JButton("<<");
	private JList list1 = null;
	private JList list2 = null;
	/**
	 * An empty array means every file is accepted, because leerDirectorio checks ext.length == 0.
	 */
	private String[] ext = new String[] {};
	private ArrayList listaArchivosLocales = new ArrayList();
	/**
	 * model1 holds the candidate paths found on disk, and model2 holds the paths queued for
	 * upload; a path is kept out of model1 while it sits in model2.
	 */
	private DefaultListModel model1 = new DefaultListModel();
	private DefaultListModel model2 = new DefaultListModel();
	/**
	 * -1 when the page gives no "user" parameter; it is still sent as the user header of every
	 * chunk.
	 */
	private int userId = -1;

	private JProgressBar progressBar = new JProgressBar(0, 100);

	/**
	 * Inicializa el objeto applet
	 */
	public void init() {
		JPanel panelMain = new JPanel(new BorderLayout());
		JPanel panel = new JPanel();
		JPanel botones = new JPanel();
		ImageIcon imagen = new ImageIcon("folder.jpg");
		ImageIcon kodak = new ImageIcon("kodak.gif");
		Border border = LineBorder.createGrayLineBorder();
		JLabel img = new JLabel(imagen);
		JLabel imgKodak = new JLabel(kodak);
		img.setBorder(border);
		imgKodak.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Centres the 1020x640 area on the screen; on a 1920x1080 screen x = (1920-1020)/2 = 450
		// and y = (1080-640)/2 = 220.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 1020;
		int h = 640;
		int x = ((int) d.getWidth() - w) / 2;
		int y = ((int) d.getHeight() - h) / 2;
		setBounds(x, y, w, h);
		setLayout(new BorderLayout());
		add(img, BorderLayout.WEST);
		add(panelMain, BorderLayout.CENTER);
		panel.setLayout(new GridLayout(4, 1));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JLabel tit = new JLabel("Directorio de origen");
		JLabel ext = new JLabel("Extensiones de archivo");
		carpeta.setEnabled(false);
		Vector<Item> listaExt = new Vector<Item>();
		// The first entry joins every single-type value and is the default selection, so the first
		// listing matches all the listed types.
		listaExt
				.add(new Item(
						"Todos los archivos (*.*)",
						".doc,.docx,.xls,.xlsx,.ppt,.pptx,.odt,.ods,.odp,.pdf,.jpg,.jpeg,.gif"));
		listaExt.add(new Item("Documento de Word 97-2003 (.doc)", ".doc"));
		listaExt.add(new Item("Documento de Word 2007 (.docx)", ".docx"));
		listaExt.add(new Item("Libro de excel 97-2003 (.xls)", ".xls"));
		listaExt.add(new Item("Libro de excel 2007 (.xlsx)", ".xlsx"));
		listaExt.add(new Item("Presentación PowerPoint 97-2003 (.ppt)", ".ppt"));
		listaExt.add(new Item("Presentación PowerPoint 2007 (.pptx)", ".pptx"));
		listaExt.add(new Item("Documento de Texto OpenOffice (.odt)", ".odt"));
		listaExt.add(new Item("Hoja de cálculo OpenOffice (.ods)", ".ods"));
		listaExt.add(new Item("Presentación OpenOffice (.odp)", ".odp"));
		listaExt.add(new Item("Formato de Documento Portable (.pdf)", ".pdf"));
		listaExt.add(new Item("Imagen jpg (.jpg, .jpeg)", ".jpg,.jpeg"));
		listaExt.add(new Item("Imagen gif (.gif)", ".gif"));
		extensiones = new JComboBox(listaExt);
		panel.add(tit);
		panel.add(carpeta);
		panel.add(ext);
		panel.add(extensiones);
		panelMain.add(panel, BorderLayout.NORTH);

		ubicacion.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		ubicacion.setApproveButtonText("OK");

		select.addActionListener(this);
		importar.addActionListener(this);
		salir.setVisible(false);
		salir.addActionListener(this);
		extensiones.addActionListener(this);
		addAll.addActionListener(this);
		add.addActionListener(this);
		sub.addActionListener(this);
		subAll.addActionListener(this);

		select.setPreferredSize(new Dimension(110, 26));
		importar.setPreferredSize(new Dimension(110, 26));
		salir.setPreferredSize(new Dimension(110, 26));

		list1 = new JList(model1);
		list1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list1.setVisibleRowCount(-1);
		JScrollPane listScroller1 = new JScrollPane(list1);
		listScroller1.setPreferredSize(new Dimension(480, 80));
		listScroller1.setBorder(new EmptyBorder(10, 10, 10, 10));
		list2 = new JList(model2);
		list2.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list2.setVisibleRowCount(-1);
		JScrollPane listScroller2 = new JScrollPane(list2);
		listScroller2.setPreferredSize(new Dimension(480, 80));
		listScroller2.setBorder(new EmptyBorder(10, 10, 10, 10));

		panelFlecha.add(Box.createHorizontalGlue());
		panelFlecha.add(Box.createHorizontalGlue());
		panelFlecha.add(addAll);
		addAll.setBorder(new EmptyBorder(10, 10, 10, 10));
		panelFlecha.add(add);
		add.setBorder(new EmptyBorder(10, 10, 10, 10));
		panelFlecha.add(sub);
		sub.setBorder(new EmptyBorder(10, 10, 10, 10));
		panelFlecha.add(subAll);
		subAll.setBorder(new EmptyBorder(10, 10, 10, 10));
		panelFlechaCentral.add(panelFlecha, BorderLayout.CENTER);

		panelCentral.add(listScroller1, BorderLayout.WEST);
		panelCentral.add(panelFlechaCentral, BorderLayout.CENTER);
		panelCentral.add(listScroller2, BorderLayout.EAST);
		panelMain.add(panelCentral, BorderLayout.CENTER);

		botones.setLayout(new FlowLayout(FlowLayout.RIGHT));
		botones.setBorder(new EmptyBorder(10, 10, 10, 10));
		botones.add(select);
		botones.add(importar);
		botones.add(salir);
		panelMain.add(botones, BorderLayout.SOUTH);
		// A parameter that is not a number makes parseInt throw NumberFormatException out of init.
		userId = getParameter("user") != null ? Integer
				.parseInt(getParameter("user")) : -1;
	}

	/**
	 * Lee un directorio local.
	 * 
	 * @param dir
	 *            Directorio local a leer.
	 */
	public void leer(String dir) throws IOException {
		// Rebuilds the candidate list from scratch: it parses the selected extensions into ext,
		// clears model1, then walks dir recursively, so it must run again whenever the folder or
		// the filter changes.
		File lista[] = null;
		if (dir == null || dir.trim().equals("")) {
			return;
		}
		lista = new File[] { new File(dir) };
		String sel = ((Item) extensiones.getSelectedItem()).getValue();
		// Example: ".jpg,.jpeg" has a comma and splits into {".jpg", ".jpeg"}, while ".gif"
		// becomes a one-element array.
		if (sel.equals("")) {
			ext = new String[] {};
		} else if (sel.indexOf(",") == -1) {
			ext = new String[] { sel };
		} else {
			ext = sel.split(",");
		}
		listaArchivosLocales = new ArrayList();
		model1.clear();
		leerDirectorio(lista);
	}

	/**
	 * Lee un directorio local.
	 * 
	 * @param lista
	 *            Lista de archivos y directorios a leer. Cuando se encuentra
	 *            un subdirectorio, se llama nuevamente a esta misma función
	 *            con el contenido del subdirectorio.
	 */
	private void leerDirectorio(File[] lista) throws IOException {
		// Adds each matching file's absolute path to model1 and descends into each directory with
		// a recursive call.
		boolean hacer = false;
		// listFiles returns null for a directory it cannot read, and this check turns that case
		// into an empty loop.
		for (int i = 0; lista != null && i < lista.length; i++) {
			if (!lista[i].isDirectory()) {
				hacer = false;
				String name = lista[i].getAbsolutePath();
				// Only the path is lowercased, so the lowercase extensions match names like
				// PHOTO.JPG. ".doc" does not match "a.docx", because the last four characters are
				// "docx" and ".doc" needs a dot before "doc".
				String minusculas = name.toLowerCase();
				for (int x = 0; x < ext.length; x++) {
					if (minusculas.endsWith(ext[x])) {
						hacer = true;
						break;
					}
				}
				if (hacer || ext.length == 0) {
					// Keeps a file that is already queued for upload from showing up in both lists
					// after a re-read.
					if (!model2.contains(name)) {
						model1.addElement(name);
					}
				}
			} else {
				leerDirectorio(lista[i].listFiles());
			}
		}
	}

	public static File getFileChoice(Component owner, File defaultSelection,
			FileFilter filter, String title) {
		// Shows a file chooser with the security manager cleared and returns the approved file. It
		// returns null on cancel. defaultSelection must not be null, since isDirectory is called
		// on it.
		SecurityManager sm = null;
		File choice = null;
		JFileChooser chooser = null;

		// Get the system security manager
		sm = System.getSecurityManager();
		System.setSecurityManager(null);

		try {
			chooser = new JFileChooser();
			if (defaultSelection.isDirectory())
				chooser.setCurrentDirectory(defaultSelection);
			else
				chooser.setSelectedFile(defaultSelection);

			// Set the title of the chooser
			chooser.setDialogTitle(title);
			// Adapts the java.io filter to the Swing chooser and shows the title as the filter's
			// description.
			chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
				public boolean accept(File f) {
					return filter.accept(f);
				}

				public String getDescription() {
					return title;
				}
			});
			chooser.setApproveButtonText("OK");
			// Display the chooser and wait for a choice
			int v = chooser.showOpenDialog(owner);
			owner.requestFocus();
			switch (v) {
			case JFileChooser.APPROVE_OPTION:
				if (chooser.getSelectedFile() != null) {
					choice = chooser.getSelectedFile();
				}
				break;
			}
			chooser.removeAll();
			chooser = null;
		} finally {
			// The earlier security manager is put back in finally, so it is restored even when the
			// dialog throws.
			System.setSecurityManager(sm);
		}
		return choice;
	}

	/**
	 * Like getFileChoice but for directories only. If the approved path does not exist, the method
	 * returns its parent folder instead.
	 */
	public static File getDirectoryChoice(Component owner, File defaultDir,
			String title) {
		SecurityManager sm = null;
		JFileChooser chooser = null;
		File choice = null;

		// Get the system security manager
		sm = System.getSecurityManager();
		System.setSecurityManager(null);

		try {
			chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// A missing or non-directory default leaves the chooser at its own starting folder.
			if (defaultDir != null && defaultDir.exists()
					&& defaultDir.isDirectory()) {
				chooser.setCurrentDirectory(defaultDir);
				chooser.setSelectedFile(defaultDir);
			}

			// Set the title of the chooser
			chooser.setDialogTitle(title);
			chooser.setApproveButtonText("OK");
			// Display the chooser and wait for the user to choose
			int v = chooser.showOpenDialog(owner);
			owner.requestFocus();
			switch (v) {
			case JFileChooser.APPROVE_OPTION:
				if (chooser.getSelectedFile() != null) {
					if (chooser.getSelectedFile().exists()) {
						choice = chooser.getSelectedFile();
					} else { // Select the parent
						File parentFile = new File(chooser.getSelectedFile()
								.getParent());
						choice = parentFile;
					}
				}
				break;
			}
			chooser.removeAll();
			chooser = null;
		} finally {
			System.setSecurityManager(sm);
		}
		return choice;
	}

	/**
	 * Envia los archivos seleccionados al servidor.
	 */
	public void tranferenciaDeArchivos() {
		// Runs on a worker thread started by actionPerformed. It sends the queued files one by one
		// in model2 order and stops at the first exception.
		boolean enviados = false;
		try {
			ArrayList<String> lista = new ArrayList<String>();
			// Copies the paths out first, so the loop does not read the model while other code may
			// be changing it.
			Object[] seleccionados = model2.toArray();
			for (int i = 0; i < seleccionados.length; i++) {
				lista.add((String) seleccionados[i]);
			}
			File arc;
			String nameFile;
			System.out.println("Archivos por enviar al servidor = "
					+ lista.size());
			int intentos = 0; // numero de intentos al leer un archivo.
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < lista.size(); i++) {
				nameFile = lista.get(i);
				arc = new File(nameFile);
				intentos = 0;
				System.out.println("Enviando -> " + nameFile + " .. se puede leer ="
						+ arc.canRead());

				// Waits up to 20 one-second retries, about 20 seconds, for a file that cannot be
				// read yet. After that the file is skipped with a message, and the remaining files
				// are still sent.
				while (!arc.canRead()) {
					System.out.println("...intento de lectura -> " + intentos);
					intentos++;
					Thread.sleep(1000);
					if (intentos >= 20) {
						break;
					}
				}
				if (arc.canRead()) {
					text.setLength(0);
					text.append("Importando :").append(nameFile);
					System.gc();

					transferFile(nameFile);
				} else {
					System.out.println("No se puede leer el archivo -> "
							+ nameFile);
				}
			}
			// Set only when every file was handled without an exception, so the success dialog
			// never follows an error dialog.
			enviados = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, ex.getMessage());
		} finally {
			importar.setEnabled(true);
			select.setEnabled(true);

			// Whether the upload worked or not, the buttons are turned back on and the upload list
			// is emptied, so any file that was not sent has to be queued again.
			DefaultListModel listModel = (DefaultListModel) list2.getModel();
			listModel.removeAllElements();

			if (enviados) {
				JOptionPane
						.showMessageDialog(null, "Proceso finalizado satisfactoriamente");
			}
		}
	}

	/**
	 * Envia un archivo por trozos al servidor. Si falla la conexión o el
	 * servidor rechaza un trozo, no envía más y lanza la excepción.
	 */
	public void transferFile(String fileName) throws IOException {
		// Sends one file as a series of POST requests, one connection per chunk. It throws
		// IOException on the first non-200 reply, so the chunks after it are never sent.
		HttpURLConnection conn = null;
		FileInputStream in = null;
		try {
			// Se obtiene la URL del recurso a partir del codebase del applet
			String serv =  getCodeBase().getPath()
					+ "loadFileDigitalLote.do?isScan=false";
			String host = getCodeBase().getHost();
			int port = getCodeBase().getPort();

			System.out.println(serv);
			System.out.println(host);
			System.out.println(port);

			// getPort gives -1 when the codebase has no explicit port, and the URL then uses the
			// protocol's default port.
			URL url = new URL(getCodeBase().getProtocol(), host, port, serv);
			if (url == null) {
				return;
			}

			System.out.println("Transfiriendo archivo ->" + fileName);

			File file = new File(fileName);
			long fileSize = file.length();

			in = new FileInputStream(file); // create file input
															// stream

			int nChunks = (int) (fileSize / MAX_CHUNK_SIZE);
			// Rounds up: a 10,000,000-byte file gives 10,000,000 / 4,096,000 = 2 with 1,808,000
			// left over, so 3 chunks of 4,096,000, 4,096,000 and 1,808,000 bytes. An empty file
			// gives 0 chunks, and no request is sent.
			if (fileSize % MAX_CHUNK_SIZE > 0)
				nChunks++;
			byte[] buf = new byte[BUFFER_SIZE]; // create byte array buffer
			long bytesRemaining = fileSize; // bytes remaining to transfer
			// Math.random is in [0, 1), so the ID is zero or negative. It is fixed for all chunks
			// of this file and new for the next file.
			String clientID = String.valueOf((long) (Long.MIN_VALUE * Math
					.random())); // probably unique ID

			for (int i = 0; i < nChunks; i++) {
				// Prepare HTTP channel
				System.out.println(url.toString());
				// A new connection is opened for each chunk because an HttpURLConnection carries
				// only one request and one response.
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST"); // send as POST
				conn.setDoOutput(true); // http channel for output
				conn.setDoInput(true); // http channel for input
				conn.setUseCaches(false); // cache not allowed

				// determine chunk size
				int chunkSize = (int) (bytesRemaining > MAX_CHUNK_SIZE ? MAX_CHUNK_SIZE
						: bytesRemaining);

				// Chunk sizes are set before any bytes are read, so every chunk but the last is
				// exactly MAX_CHUNK_SIZE.
				bytesRemaining -= chunkSize; // update bytes remaining

				// Set headers for this chunk
				conn.setRequestProperty("Content-Type",
						"application/octet-stream");
				conn.setRequestProperty("Content-Length",
						String.valueOf(chunkSize));
				conn.setRequestProperty(CLIENT_ID_HEADER, clientID);
				conn.setRequestProperty(FILE_NAME_HEADER, fileName);
				conn.setRequestProperty(FILE_CHUNK_COUNT_HEADER,
						String.valueOf(nChunks));
				// The index is zero-based, from 0 to nChunks-1, and is sent next to the total
				// count.
				conn.setRequestProperty(FILE_CHUNK_HEADER, String.valueOf(i));
				conn.setRequestProperty(USER_ID_HEADER, String.valueOf(userId));
				// Transfer chunk
				OutputStream out = conn.getOutputStream();
				int read, bytesRead = 0;
				// Each read takes up to BUFFER_SIZE bytes from the shared stream. The loop ends
				// once chunkSize bytes are counted or the file ends, and the next chunk carries on
				// from the same stream position.
				while (bytesRead < chunkSize) {
					read = in.read(buf);
					if (read == -1)
						break;

					if (read > 0) {
						bytesRead += read;
						out.write(buf, 0, read);
					}
				}
				out.close(); // close output stream

				// Check response from server
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// Tells the page through javascript:failure() and turns the buttons back on
					// before throwing. The caller's finally turns them on again as well.
					System.err.println(conn.getResponseMessage());
					getAppletContext().showDocument(
							new URL("javascript:failure()"));
					importar.setEnabled(true);
					select.setEnabled(true);
					throw new IOException(conn.getResponseMessage());
				} else {
					// javascript:success() is called once per accepted chunk, not once per file.
					getAppletContext().showDocument(
							new URL("javascript:success()"));
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The file stream is always closed. Only the connection of the last chunk tried is
			// still held in conn here.
			if (in != null) {
				in.close(); // close file input stream
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			System.gc();
		}
	}

	/**
	 * Sends each control's event to its action. Any exception is only printed, so a failed listing
	 * leaves the lists as they were.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == select || e.getSource() == carpeta) {
				// The chooser starts in c:/temp if that folder exists; otherwise
				// getDirectoryChoice leaves the chooser at its own default.
				File f = new File("c:/temp");
				File file = getDirectoryChoice(this, f,
						"Seleccione el directorio de origen");
				if (file != null) {
					carpeta.setText(file.getAbsolutePath());
					leer(file.getAbsolutePath());
				}
			} else if (e.getSource() == importar) {
				// Both buttons stay off until tranferenciaDeArchivos re-enables them in its
				// finally, which blocks a second import while one is running.
				select.setEnabled(false);
				importar.setEnabled(false);
				// Fuera del hilo de eventos, para que la ventana siga viva
				new Thread(this::tranferenciaDeArchivos).start();

			} else if (e.getSource() == extensiones) {
				// Changing the filter re-reads the folder shown in the text field. With an empty
				// field, leer returns without touching the lists.
				leer(carpeta.getText());
			} else if (e.getSource() == addAll) {
				// Selects every row and then reuses the same move as the single-arrow button.
				// Names are added to the target before they are removed from the source.
				list1.setSelectionInterval(0, list1.getModel().getSize() - 1);
				Object[] sel = list1.getSelectedValues();
				for (int i = 0; i < sel.length; i++) {
					model2.addElement(sel[i]);
				}
				for (int i = 0; i < sel.length; i++) {
					model1.removeElement(sel[i]);
				}
			} else if (e.getSource() == add) {
				Object[] sel = list1.getSelectedValues();
				for (int i = 0; i < sel.length; i++) {
					model2.addElement(sel[i]);
				}
				for (int i = 0; i < sel.length; i++) {
					model1.removeElement(sel[i]);
				}
			} else if (e.getSource() == sub) {
				// Moves selected names back to the candidate list. They go to its end, not to
				// their old position.
				Object[] sel = list2.getSelectedValues();
				for (int i = 0; i < sel.length; i++) {
					model1.addElement(sel[i]);
				}
				for (int i = 0; i < sel.length; i++) {
					model2.removeElement(sel[i]);
				}
			} else if (e.getSource() == subAll) {
				list2.setSelectionInterval(0, list2.getModel().getSize() - 1);
				Object[] sel = list2.getSelectedValues();
				for (int i = 0; i < sel.length; i++) {
					model1.addElement(sel[i]);
				}
				for (int i = 0; i < sel.length; i++) {
					model2.removeElement(sel[i]);
				}
			} else if (e.getSource() == salir) {
				// Ends the whole JVM, not just the applet. The button is hidden in init, so
				// nothing can trigger this branch.
				System.exit(0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
