/*
 * Shows the main window of a folder-to-folder copy tool, built with SWT, and drives one copy run
 * from it. The constructor loads the shared Configuration, builds the widgets in initGUI and fills
 * the fields from the saved settings. Pressing Copy Files validates the inputs, then starts an
 * indexer, a copy job and, when the destination is to be emptied, a cleaner, each on its own
 * thread with this window registered as their observer. Their notifications arrive in update on
 * those threads and are handed to the display thread with asyncExec, which swaps each task's
 * progress bar for its finish text; update also tells the copy job when the cleaner and indexer
 * are done. Exit, the File menu and closing the shell all go through saveSettingsAndExit, which
 * writes the settings and ends the process.
 */
package ch.syritro.mp3copy.gui;

import ch.syritro.mp3copy.CopyJob;
import ch.syritro.mp3copy.LibIndexer;
import ch.syritro.mp3copy.TargetCleaner;
import ch.syritro.mp3copy.utils.Configuration;
import ch.syritro.mp3copy.utils.Message;
import ch.syritro.mp3copy.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Acts both as the content of the shell and as the Observer of the background jobs; all widget
 * fields are created once in initGUI and stay null until then.
 */
public class MainGuiWindow extends Composite implements Observer {
	private Group sourceGroup;
	private Text sourceDir;
	private Label copyTimeLabel;
	private Label randomTimeLabel;
	private Label readSourceFolderTimeLabel;
	private ProgressBar cleanupProgressBar;
	private ProgressBar copyFilesProgressBar;
	private ProgressBar generateRandomProgressBar;
	private ProgressBar readSourceFolderProgressBar;
	private MenuItem fileSubMenuExit;
	private MenuItem fileSubMenuSaveSettingsOnExit;
	private Label folderSizeLabel2;
	private Text folderSizeField;
	private Label folderSizeLabel1;
	private Button exitButton;
	private Menu aboutMenu;
	private MenuItem mainMenuAboutItem;
	private Menu fileMenu;
	private MenuItem mainMenuFileItem;
	private Menu mainWindowMenuBar;
	private Label cleanUpTimeLabel;
	private Label copyFilesToDestLabel;
	private Label deleteDestinationLabel;
	private Label createRandomLabel;
	private Label readSourceFolderLabel;
	private Button copyButton;
	private Label destFolderLabel;
	private Label currentTaskLabel;
	private Label fileInclusionListLabel;
	private Text fileInclusionListField;
	private Button useFreeSpace;
	private Button emptyDirectory;
	private Button destDirBrowseButton;
	private Button sourceDirBrowseButton;
	private Label sourceDirLabel;
	private Text destDir;
	private Group progressGroup;
	

	/**
	 * Shared settings singleton, read to fill the widgets at start and written back by
	 * updateProperties and savePropertiesFile.
	 */
	private Configuration config;
	private Logger log = Logger.getLogger(MainGuiWindow.class);
	/**
	 * The parent shell, kept for the dialogs and for its Display, whose asyncExec carries job
	 * notifications onto the UI thread.
	 */
	final Shell shell;
	private MenuItem showAbout;

	private Label totalTime;

	private Label totalTimeLabel;

	private Button abortButton;

	/**
	 * The cleaner, indexer and copy job of the latest run stay referenced after it ends, so a
	 * later cancel or error also calls setRunnable(false) on finished jobs; each new start
	 * replaces indexer and copyJob, but replaces cleaner only when emptying is chosen.
	 */
	private TargetCleaner cleaner;

	private LibIndexer indexer;

	private CopyJob copyJob;

	/**
	 * Set when Copy Files is pressed and read on the display thread when the copy finishes, to
	 * show the total duration.
	 */
	private Date startTime;
	
	
	/**
	 * Overridden to allow subclassing of this SWT component.
	 */
	protected void checkSubclass () {
		};

	/**
	 * Order matters: config must be loaded before initGUI, which reads it for the radio buttons
	 * and the save-on-exit check, and setDefaultPropertiesValues needs the text fields that
	 * initGUI creates.
	 */
	public MainGuiWindow(Shell parent, int style) {			
			super(parent, style);
			shell=parent;
			// a failed load keeps the instance with the default settings: the next call returns it
			while(config==null) try {
				config=Configuration.getInstance();
			} catch (FileNotFoundException e) {
				// This runs before initGUI, so abortButton is still null and handleGuiException
				// only logs and shows the alert.
				handleGuiException(e);
			} catch (IOException e) {
				handleGuiException(e);
			}
			initGUI();
			setDefaultPropertiesValues();					
		
		
	}

	
	/**
	 * The getters hand out the widgets themselves; SWT allows touching them only on the display
	 * thread, which is why this class posts its own updates with asyncExec.
	 */
	public Button getAbortButton() {
		return abortButton;
	}
	
	public ProgressBar getCleanupProgressBar() {
		return cleanupProgressBar;
	}
	
	public Label getCleanUpTimeLabel() {
		return cleanUpTimeLabel;
	}
	
	public Button getCopyButton() {
		return copyButton;
	}
	
	public ProgressBar getCopyFilesProgressBar() {
		return copyFilesProgressBar;
	}

	public Label getCopyFilesToDestLabel() {
		return copyFilesToDestLabel;
	}

	public Label getCreateRandomLabel() {
		return createRandomLabel;
	}

	public Text getDestDir() {
		return destDir;
	}

	/**
	 * Returns the raw text; startCopyProcess runs it through Utils.checkIsValidFileList before
	 * use.
	 */
	public String getFileInclusionList() {
		return fileInclusionListField.getText();
	}
	

	public Text getFolderSizeField() {
		return folderSizeField;
	}

	
	public ProgressBar getGenerateRandomProgressBar() {
		return generateRandomProgressBar;
	}
	

	public Label getRandomTimeLabel() {
		return randomTimeLabel;
	}

	public ProgressBar getReadSourceFolderProgressBar() {
		return readSourceFolderProgressBar;
	}

	public Text getSourceDir() {
		return sourceDir;
	}
	
	
	/**
	 * Shared error path: logs, shows the exception's message in an AlertDialog on the shell, then,
	 * once the widgets exist, runs abortOperation so any job is told to stop and the buttons and
	 * progress area are reset.
	 */
	private void handleGuiException(Exception e) {
		log.error("an exception occured " +e.getStackTrace());
		AlertDialog ad=new AlertDialog(shell,SWT.NONE);
		ad.open(e.getMessage());
		// abortButton is null only before initGUI has built the widgets, as during the
		// constructor's configuration load, when abortOperation could not reach its buttons.
		if(abortButton!=null)
			abortOperation();
	}

	
	private void showAboutDialog() {
		log.debug("show about Dialog");
		AboutDialog ad=new AboutDialog(shell,SWT.NONE);
		ad.open();
		
	}


	/**
	 * Builds two groups stacked in this composite, folder settings on top and progress below, then
	 * the shell's menu bar. An exception while building is only printed, so the window can come up
	 * partly built.
	 */
	private void initGUI() {
		try {
			this.setLayout(new FormLayout());
			// Closing the window disposes the shell, which goes through the same save-and-exit
			// path as the Exit button and the Exit menu item.
			shell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent evt) {
					saveSettingsAndExit();
				}
			});
			{
				progressGroup = new Group(this, SWT.NONE);
				FormLayout progressGroupLayout = new FormLayout();
				progressGroup.setLayout(progressGroupLayout);
				FormData progressGroupLData = new FormData();
				progressGroupLData.width = 607;
				progressGroupLData.height = 210;
				// FormAttachment(0, 1000, 180) is 0/1000 of the parent height plus 180 pixels, a
				// fixed offset; FormAttachment(1000, 1000, -12) on the right is the full width
				// minus 12, so the group stretches with the window while keeping a 12-pixel
				// margin.
				progressGroupLData.top =  new FormAttachment(0, 1000, 180);
				progressGroupLData.left =  new FormAttachment(0, 1000, 12);
				progressGroupLData.right =  new FormAttachment(1000, 1000, -12);
				progressGroup.setLayoutData(progressGroupLData);
				progressGroup.setText("Progress Info");
				{
					// Holds the whole run's duration; it stays hidden until asyncSetCopyEnd fills
					// and shows it.
					totalTime = new Label(progressGroup, SWT.NONE);
					FormData totalTimeLData = new FormData();
					totalTimeLData.width = 120;
					totalTimeLData.height = 13;
					totalTimeLData.left =  new FormAttachment(0, 1000, 182);
					totalTimeLData.top =  new FormAttachment(0, 1000, 125);
					totalTime.setLayoutData(totalTimeLData);
					totalTime.setText("00:00:00");
					totalTime.setVisible(false);
				}
				{
					totalTimeLabel = new Label(progressGroup, SWT.NONE);
					FormData totalTimeLabelLData = new FormData();
					totalTimeLabelLData.width = 80;
					totalTimeLabelLData.height = 13;
					totalTimeLabelLData.left =  new FormAttachment(0, 1000, 35);
					totalTimeLabelLData.top =  new FormAttachment(0, 1000, 125);
					totalTimeLabel.setLayoutData(totalTimeLabelLData);
					totalTimeLabel.setText("Total Time");
				}
				{
					// Each task row puts a time label and a progress bar at the same spot, left
					// 182 at tops 41, 62, 83 and 104; both start hidden, the bar is shown while
					// the task runs, then the async end methods hide it and show the label with
					// the finish text.
					cleanUpTimeLabel = new Label(progressGroup, SWT.NONE);
					FormData cleanUpTimeLabelLData = new FormData();
					cleanUpTimeLabelLData.width = 124;
					cleanUpTimeLabelLData.height = 17;
					cleanUpTimeLabelLData.left =  new FormAttachment(0, 1000, 182);
					cleanUpTimeLabelLData.top =  new FormAttachment(0, 1000, 41);
					cleanUpTimeLabel.setLayoutData(cleanUpTimeLabelLData);
					cleanUpTimeLabel.setText("00:00:00");
					cleanUpTimeLabel.setVisible(false);
				}
				{
					readSourceFolderTimeLabel = new Label(progressGroup, SWT.NONE);
					FormData readSourceFolderTimeLabelLData = new FormData();
					readSourceFolderTimeLabelLData.width = 116;
					readSourceFolderTimeLabelLData.height = 17;
					readSourceFolderTimeLabelLData.left =  new FormAttachment(0, 1000, 182);
					readSourceFolderTimeLabelLData.top =  new FormAttachment(0, 1000, 62);
					readSourceFolderTimeLabel.setLayoutData(readSourceFolderTimeLabelLData);
					readSourceFolderTimeLabel.setText("00:00:00");
					readSourceFolderTimeLabel.setVisible(false);
				}
				{
					randomTimeLabel = new Label(progressGroup, SWT.NONE);
					FormData randomTimeLabelLData = new FormData();
					randomTimeLabelLData.width = 120;
					randomTimeLabelLData.height = 17;
					randomTimeLabelLData.left =  new FormAttachment(0, 1000, 182);
					randomTimeLabelLData.top =  new FormAttachment(0, 1000, 83);
					randomTimeLabel.setLayoutData(randomTimeLabelLData);
					randomTimeLabel.setText("00:00:00");
					randomTimeLabel.setVisible(false);
				}
				{
					copyTimeLabel = new Label(progressGroup, SWT.NONE);
					FormData copyTimeLabelLData = new FormData();
					copyTimeLabelLData.width = 126;
					copyTimeLabelLData.height = 17;
					copyTimeLabelLData.left =  new FormAttachment(0, 1000, 182);
					copyTimeLabelLData.top =  new FormAttachment(0, 1000, 104);
					copyTimeLabel.setLayoutData(copyTimeLabelLData);
					copyTimeLabel.setText("00:00:00");
					copyTimeLabel.setVisible(false);
				}
				{
					// No maximum is set on any bar, so each keeps SWT's default range of 0 to 100
					// and the job notifications set the selection directly.
					FormData cleanupProgressBarLData = new FormData();
					cleanupProgressBarLData.width = 170;
					cleanupProgressBarLData.height = 17;
					cleanupProgressBarLData.left =  new FormAttachment(0, 1000, 182);
					cleanupProgressBarLData.top =  new FormAttachment(0, 1000, 41);
					cleanupProgressBar = new ProgressBar(progressGroup, SWT.NONE);
					cleanupProgressBar.setLayoutData(cleanupProgressBarLData);
					cleanupProgressBar.setVisible(false);
				}
				{
					FormData copyFilesProgressBarLData = new FormData();
					copyFilesProgressBarLData.width = 170;
					copyFilesProgressBarLData.height = 17;
					copyFilesProgressBarLData.left =  new FormAttachment(0, 1000, 182);
					copyFilesProgressBarLData.top =  new FormAttachment(0, 1000, 104);
					copyFilesProgressBar = new ProgressBar(progressGroup, SWT.NONE);
					copyFilesProgressBar.setLayoutData(copyFilesProgressBarLData);
					copyFilesProgressBar.setVisible(false);
				}
				{
					FormData generateRandomProgressBarLData = new FormData();
					generateRandomProgressBarLData.width = 170;
					generateRandomProgressBarLData.height = 17;
					generateRandomProgressBarLData.left =  new FormAttachment(0, 1000, 182);
					generateRandomProgressBarLData.top =  new FormAttachment(0, 1000, 83);
					generateRandomProgressBar = new ProgressBar(progressGroup, SWT.NONE);
					generateRandomProgressBar.setLayoutData(generateRandomProgressBarLData);
					generateRandomProgressBar.setVisible(false);
				}
				{
					FormData readSourceFolderProgressBarLData = new FormData();
					readSourceFolderProgressBarLData.width = 170;
					readSourceFolderProgressBarLData.height = 17;
					readSourceFolderProgressBarLData.left =  new FormAttachment(0, 1000, 182);
					readSourceFolderProgressBarLData.top =  new FormAttachment(0, 1000, 62);
					readSourceFolderProgressBar = new ProgressBar(progressGroup, SWT.NONE);
					readSourceFolderProgressBar.setLayoutData(readSourceFolderProgressBarLData);
					readSourceFolderProgressBar.setVisible(false);
				}
				{
					currentTaskLabel = new Label(progressGroup, SWT.NONE);
					FormData currentTaskLabelLData = new FormData();
					currentTaskLabelLData.width = 75;
					currentTaskLabelLData.height = 15;
					currentTaskLabelLData.left =  new FormAttachment(0, 1000, 7);
					currentTaskLabelLData.top =  new FormAttachment(0, 1000, 19);
					currentTaskLabel.setLayoutData(currentTaskLabelLData);
					currentTaskLabel.setText("Tasks");
				}
				{
					deleteDestinationLabel = new Label(progressGroup, SWT.NONE);
					FormData deleteDestinationLabelLData = new FormData();
					deleteDestinationLabelLData.width = 132;
					deleteDestinationLabelLData.height = 15;
					deleteDestinationLabelLData.left =  new FormAttachment(0, 1000, 35);
					deleteDestinationLabelLData.top =  new FormAttachment(0, 1000, 41);
					deleteDestinationLabel.setLayoutData(deleteDestinationLabelLData);
					deleteDestinationLabel.setText("Delete Destination Folder");
				}
				{
					readSourceFolderLabel = new Label(progressGroup, SWT.NONE);
					FormData readSourceFolderLabelLData = new FormData();
					readSourceFolderLabelLData.width = 102;
					readSourceFolderLabelLData.height = 14;
					readSourceFolderLabelLData.left =  new FormAttachment(0, 1000, 35);
					readSourceFolderLabelLData.top =  new FormAttachment(0, 1000, 62);
					readSourceFolderLabel.setLayoutData(readSourceFolderLabelLData);
					readSourceFolderLabel.setText("Read Source Folder");
				}
				{
					createRandomLabel = new Label(progressGroup, SWT.NONE);
					FormData createRandomLabelLData = new FormData();
					createRandomLabelLData.width = 120;
					createRandomLabelLData.height = 16;
					createRandomLabelLData.left =  new FormAttachment(0, 1000, 35);
					createRandomLabelLData.top =  new FormAttachment(0, 1000, 83);
					createRandomLabel.setLayoutData(createRandomLabelLData);
					createRandomLabel.setText("Calculate Random Sort");
				}
				{
					copyFilesToDestLabel = new Label(progressGroup, SWT.NONE);
					FormData copyFilesToDestLabelLData = new FormData();
					copyFilesToDestLabelLData.width = 138;
					copyFilesToDestLabelLData.height = 16;
					copyFilesToDestLabelLData.left =  new FormAttachment(0, 1000, 35);
					copyFilesToDestLabelLData.top =  new FormAttachment(0, 1000, 104);
					copyFilesToDestLabel.setLayoutData(copyFilesToDestLabelLData);
					copyFilesToDestLabel.setText("Copy Files To Destination");
				}
				{
					// Cancel and Copy Files sit at the same place, 12 by 165, and are swapped
					// rather than overlaid: startCopyProcess shows Cancel, abortOperation and
					// asyncSetCopyEnd show Copy Files again.
					abortButton = new Button(progressGroup, SWT.PUSH | SWT.CENTER);
					FormData abortButtonLData = new FormData();
					abortButtonLData.left =  new FormAttachment(0, 1000, 12);
					abortButtonLData.top =  new FormAttachment(0, 1000, 165);
					abortButtonLData.width = 77;
					abortButtonLData.height = 35;
					abortButton.setLayoutData(abortButtonLData);
					abortButton.setText("Cancel");
					abortButton.setVisible(false);
					abortButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							abortOperation();
						}
					});
				}
				{
					copyButton = new Button(progressGroup, SWT.PUSH | SWT.CENTER);
					FormData copyButtonLData = new FormData();
					copyButtonLData.width = 78;
					copyButtonLData.height = 36;
					copyButtonLData.left =  new FormAttachment(0, 1000, 12);
					copyButtonLData.top =  new FormAttachment(0, 1000, 165);
					copyButton.setLayoutData(copyButtonLData);
					copyButton.setText("Copy Files");
					// Starts the run on a mouse press through a MouseListener, not on selection as
					// the other buttons do.
					copyButton.addMouseListener(new MouseAdapter() {
						public void mouseDown(MouseEvent evt) {
							startCopyProcess();
						}
					});
				}
				{
					exitButton = new Button(progressGroup, SWT.PUSH | SWT.CENTER);
					FormData exitButtonLData = new FormData();
					exitButtonLData.width = 84;
					exitButtonLData.height = 35;
					exitButtonLData.top =  new FormAttachment(0, 1000, 165);
					exitButtonLData.right =  new FormAttachment(1000, 1000, -13);
					exitButton.setLayoutData(exitButtonLData);
					exitButton.setText("Exit");
					exitButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							saveSettingsAndExit();
						}
					});
				}
			}
			{
				sourceGroup = new Group(this, SWT.NONE);
				FormLayout sourceGroupLayout = new FormLayout();
				sourceGroup.setLayout(sourceGroupLayout);
				FormData sourceGroupLData = new FormData();
				sourceGroupLData.width = 607;
				sourceGroupLData.height = 149;
				sourceGroupLData.top =  new FormAttachment(0, 1000, 4);
				sourceGroupLData.left =  new FormAttachment(0, 1000, 12);
				sourceGroupLData.right =  new FormAttachment(1000, 1000, -12);
				sourceGroup.setLayoutData(sourceGroupLData);
				sourceGroup.setText("Select Folders");
				{
					// Reads across as 'Create A New Folder Every [n] Files': the first label, the
					// field and this label are placed right to left at -142, -117 and -92 from the
					// group's right edge; the field's width of 19 plus the gap brings its right
					// edge to this label's left edge at -117.
					folderSizeLabel2 = new Label(sourceGroup, SWT.NONE);
					FormData folderSizeLabel2LData = new FormData();
					folderSizeLabel2LData.width = 25;
					folderSizeLabel2LData.height = 19;
					folderSizeLabel2LData.top =  new FormAttachment(0, 1000, 128);
					folderSizeLabel2LData.right =  new FormAttachment(1000, 1000, -92);
					folderSizeLabel2.setLayoutData(folderSizeLabel2LData);
					folderSizeLabel2.setText("Files");
				}
				{
					FormData folderSizeFieldLData = new FormData();
					folderSizeFieldLData.width = 19;
					folderSizeFieldLData.height = 15;
					folderSizeFieldLData.top =  new FormAttachment(0, 1000, 128);
					folderSizeFieldLData.right =  new FormAttachment(1000, 1000, -117);					
					// Holds the file count per destination folder; startCopyProcess validates it
					// into the folderSize passed to CopyJob, and updateProperties saves it as the
					// max file number.
					folderSizeField = new Text(sourceGroup, SWT.NONE);
					folderSizeField.setLayoutData(folderSizeFieldLData);
				}
				{
					folderSizeLabel1 = new Label(sourceGroup, SWT.NONE);
					FormData folderSizeLabel1LData = new FormData();
					folderSizeLabel1LData.width = 139;
					folderSizeLabel1LData.height = 15;
					folderSizeLabel1LData.top =  new FormAttachment(0, 1000, 128);
					folderSizeLabel1LData.right =  new FormAttachment(1000, 1000, -142);
					folderSizeLabel1.setLayoutData(folderSizeLabel1LData);
					folderSizeLabel1.setText("Create A New Folder Every");
				}
				{
					fileInclusionListLabel = new Label(sourceGroup, SWT.NONE);
					FormData fileInclusionListLabelLData = new FormData();
					fileInclusionListLabelLData.width = 158;
					fileInclusionListLabelLData.height = 15;
					fileInclusionListLabelLData.left =  new FormAttachment(0, 1000, 9);
					fileInclusionListLabelLData.top =  new FormAttachment(0, 1000, 84);
					fileInclusionListLabel.setLayoutData(fileInclusionListLabelLData);
					fileInclusionListLabel.setText("Included Files (separate by ';')");
				}
				{
					// Semicolon-separated list of included entries, filled from
					// config.getFileExtension and passed after validation to LibIndexer.
					fileInclusionListField = new Text(sourceGroup, SWT.NONE);
					FormData fileInclusionListFieldLData = new FormData(185,15);
					fileInclusionListFieldLData.width = 185;
					fileInclusionListFieldLData.height = 15;
					fileInclusionListFieldLData.left =  new FormAttachment(0, 1000, 9);
					fileInclusionListFieldLData.top =  new FormAttachment(0, 1000, 103);
					fileInclusionListField.setLayoutData(fileInclusionListFieldLData);
					fileInclusionListField.setSize(185, 15);
					fileInclusionListField.setOrientation(SWT.HORIZONTAL);
				}
				{
					// Radio buttons in the same parent are mutually exclusive in SWT; the two
					// start complementary from config.getEmptyDir, and only emptyDirectory's state
					// is read later, by isCleanDest, startCopyProcess and updateProperties.
					useFreeSpace = new Button(sourceGroup, SWT.RADIO | SWT.LEFT);
					FormData useFreeSpaceLData = new FormData();
					useFreeSpaceLData.width = 127;
					useFreeSpaceLData.height = 16;
					useFreeSpaceLData.top =  new FormAttachment(0, 1000, 106);
					useFreeSpaceLData.right =  new FormAttachment(1000, 1000, -154);
					useFreeSpace.setLayoutData(useFreeSpaceLData);
					useFreeSpace.setText("Use Only Free Space");
					useFreeSpace.setSelection(!config.getEmptyDir());
				}
				{
					emptyDirectory = new Button(sourceGroup, SWT.RADIO | SWT.LEFT);
					FormData emptyDirectoryLData = new FormData();
					emptyDirectoryLData.width = 221;
					emptyDirectoryLData.height = 16;
					emptyDirectoryLData.top =  new FormAttachment(0, 1000, 84);
					emptyDirectoryLData.right =  new FormAttachment(1000, 1000, -60);
					emptyDirectory.setLayoutData(emptyDirectoryLData);
					emptyDirectory.setText("Delete All Files From Destination");
					emptyDirectory.setSelection(config.getEmptyDir());
				}
				{
					destDirBrowseButton = new Button(sourceGroup, SWT.PUSH | SWT.CENTER);
					FormData destDirBrowseButtonLData = new FormData();
					destDirBrowseButtonLData.width = 68;
					destDirBrowseButtonLData.height = 19;
					destDirBrowseButtonLData.top =  new FormAttachment(0, 1000, 53);
					destDirBrowseButtonLData.right =  new FormAttachment(1000, 1000, -213);
					destDirBrowseButton.setLayoutData(destDirBrowseButtonLData);
					destDirBrowseButton.setText("Browse...");
					destDirBrowseButton.setEnabled(false);
				}
				{
					sourceDirBrowseButton = new Button(sourceGroup, SWT.PUSH | SWT.CENTER);
					FormData sourceDirBrowseButtonLData = new FormData();
					sourceDirBrowseButtonLData.width = 68;
					sourceDirBrowseButtonLData.height = 19;
					sourceDirBrowseButtonLData.left =  new FormAttachment(0, 1000, 9);
					sourceDirBrowseButtonLData.top =  new FormAttachment(0, 1000, 53);
					sourceDirBrowseButton.setLayoutData(sourceDirBrowseButtonLData);
					sourceDirBrowseButton.setText("Browse...");
					sourceDirBrowseButton.setEnabled(false);
				}
				{
					destFolderLabel = new Label(sourceGroup, SWT.NONE);
					FormData destFolderLabelLData = new FormData();
					destFolderLabelLData.width = 100;
					destFolderLabelLData.height = 13;
					destFolderLabelLData.top =  new FormAttachment(0, 1000, 9);
					destFolderLabelLData.right =  new FormAttachment(1000, 1000, -181);
					destFolderLabel.setLayoutData(destFolderLabelLData);
					destFolderLabel.setText("Destination Folder");
				}
				{
					sourceDirLabel = new Label(sourceGroup, SWT.NONE);
					FormData sourceDirLabelLData = new FormData();
					sourceDirLabelLData.width = 78;
					sourceDirLabelLData.height = 13;
					sourceDirLabelLData.top =  new FormAttachment(0, 1000, 9);
					sourceDirLabelLData.left =  new FormAttachment(0, 1000, 9);
					sourceDirLabel.setLayoutData(sourceDirLabelLData);
					sourceDirLabel.setText("Source Folder");
				}
				{
					sourceDir = new Text(sourceGroup, SWT.NONE);
					FormData sourceDirLData = new FormData(266,15);
					sourceDirLData.width = 266;
					sourceDirLData.height = 15;
					sourceDirLData.left =  new FormAttachment(0, 1000, 9);
					sourceDirLData.top =  new FormAttachment(0, 1000, 28);
					sourceDir.setLayoutData(sourceDirLData);
					sourceDir.setOrientation(SWT.HORIZONTAL);
					sourceDir.setSize(266, 15);
				}
				{
					destDir = new Text(sourceGroup, SWT.NONE);
					FormData destDirLData = new FormData(266,15);
					destDirLData.width = 266;
					destDirLData.height = 15;
					destDirLData.top =  new FormAttachment(0, 1000, 28);
					destDirLData.right =  new FormAttachment(1000, 1000, -9);
					destDir.setLayoutData(destDirLData);
					destDir.setOrientation(SWT.HORIZONTAL);
					destDir.setSize(266, 15);
				}
				// Lays out and sizes this composite for the widgets built so far; the outer pack
				// after the menu bar repeats it.
				layout();
				pack();
			}
			{
				// The menu bar belongs to the shell, not to this composite, so it is attached
				// through getShell().
				mainWindowMenuBar = new Menu(getShell(), SWT.BAR);
				getShell().setMenuBar(mainWindowMenuBar);
				{
					mainMenuFileItem = new MenuItem(mainWindowMenuBar, SWT.CASCADE);
					mainMenuFileItem.setText("File");
					{
						fileMenu = new Menu(mainMenuFileItem);
						mainMenuFileItem.setMenu(fileMenu);
						{
							fileSubMenuSaveSettingsOnExit = new MenuItem(fileMenu, SWT.CHECK);
							fileSubMenuSaveSettingsOnExit.setText("Save Settings On Exit");
							// The check state starts from config.getSaveOnExit and is read again
							// in saveSettingsAndExit, where it decides whether the field values
							// are written back.
							fileSubMenuSaveSettingsOnExit.setSelection(config.getSaveOnExit());
						}
						new MenuItem(fileMenu, SWT.SEPARATOR);
						{
							fileSubMenuExit = new MenuItem(fileMenu, SWT.PUSH);
							fileSubMenuExit.setText("Exit");
							fileSubMenuExit.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									saveSettingsAndExit();
								}
							});
						}
					}
				}
				{
					mainMenuAboutItem = new MenuItem(mainWindowMenuBar, SWT.CASCADE);
					mainMenuAboutItem.setText("?");
					{
						aboutMenu = new Menu(mainMenuAboutItem);
						mainMenuAboutItem.setMenu(aboutMenu);
						{
							showAbout = new MenuItem(aboutMenu, SWT.PUSH);
							showAbout.setText("about");
							showAbout.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									showAboutDialog();
								}
							});
						}
					}
				}
			}
			pack();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * True when the destination is to be emptied before copying.
	 */
	public boolean isCleanDest() {
		return emptyDirectory.getSelection();
	}
	
	/**
	 * Writes the current Configuration; a failed write shows an alert through handleGuiException
	 * and, since the widgets exist by then, also runs abortOperation.
	 */
	private void savePropertiesFile() {
		try {
			config.savePropertiesFile();
		} catch (FileNotFoundException e) {
			handleGuiException(e);
		} catch (IOException e) {
			handleGuiException(e);
		}
	}
	
	/**
	 * With the check item on, the field values are copied into the config, which saves once, then
	 * the flag itself is stored and the file saved again; with it off, only the flag is updated
	 * from the window. System.exit then ends the JVM at once, together with any running job
	 * threads.
	 */
	private void saveSettingsAndExit() {
		if(fileSubMenuSaveSettingsOnExit.getSelection()){
			updateProperties();
		}
		config.setSaveSettings(fileSubMenuSaveSettingsOnExit.getSelection());
		savePropertiesFile();
		
		log.debug("exiting application");
		System.exit(0);
		
	}
	
	/**
	 * Copies the loaded settings into the fields; source and destination are shown through
	 * toString, and the number becomes text by string concatenation, so 50 becomes "50".
	 */
	private void setDefaultPropertiesValues() {
	
		sourceDir.setText(config.getSource().toString());
		destDir.setText(config.getDestination().toString());
		fileInclusionListField.setText(config.getFileExtension());
		folderSizeField.setText(config.getMaxFileNumber()+"");
	}
	
	
	/**
	 * Stops a run cooperatively: each job created so far gets setRunnable(false), which the job
	 * itself has to act on; the window then shows Copy Files again and hides every bar and time
	 * label, while text already set on the labels stays until overwritten.
	 */
	private void abortOperation() {
		log.debug("cancel button pressed");
		if(cleaner!=null)
			cleaner.setRunnable(false);
		if(indexer!=null)
			indexer.setRunnable(false);
		if(copyJob!=null)
			copyJob.setRunnable(false);
				
		abortButton.setVisible(false);
		copyButton.setVisible(true);
		cleanProgress();
	}
	
	/**
	 * Hides every progress bar and time label, the total included; the buttons are left as they
	 * are.
	 */
	private void cleanProgress(){
		cleanUpTimeLabel.setVisible(false);
		cleanupProgressBar.setVisible(false);
		readSourceFolderTimeLabel.setVisible(false);
		readSourceFolderProgressBar.setVisible(false);
		randomTimeLabel.setVisible(false);
		generateRandomProgressBar.setVisible(false);
		copyFilesProgressBar.setVisible(false);
		copyTimeLabel.setVisible(false);
		totalTime.setVisible(false);
	}
	
	/**
	 * The four Utils checks run in order and the first failure skips the rest, leaving the later
	 * values at null or 0.
	 */
	private void startCopyProcess() {
		startTime=new Date();
		cleanProgress();
		
		
		File sourceDirFile=null;
		File targetDirFile=null;
		int folderSize = 0;
		String fileList=null;		
		
		try {
			sourceDirFile = Utils.checkIsValidSourceDir(sourceDir.getText());
			targetDirFile = Utils.checkIsValidTargetDir(destDir.getText());
			folderSize=Utils.validateNumberInput(folderSizeField.getText());			
			fileList=Utils.checkIsValidFileList(fileInclusionListField.getText());
			
		} catch (InputValidationException e) {
			handleGuiException(e);
		}
		
		// A folderSize of 0 also blocks the start, so an input validated to 0 leaves the window
		// idle with no alert.
		if(sourceDirFile!=null && targetDirFile!=null && fileList!=null && folderSize!=0 ){
			copyButton.setVisible(false);
			abortButton.setVisible(true);
			indexer = new LibIndexer(sourceDirFile, fileList);
			// Each observer is added before its thread starts, so no early notification goes
			// unseen.
			indexer.addObserver(this);
			Thread indexerThread = new Thread(indexer);
			readSourceFolderProgressBar.setVisible(true);
			
			// copyJob is assigned before any thread starts, so the calls on copyJob in update,
			// driven by cleaner and indexer notifications, always find it set.
			copyJob = new CopyJob(indexer.getMap(), targetDirFile,folderSize);
			copyJob.addObserver(this);
			Thread copyThread = new Thread(copyJob);
			// The copy thread starts first; it learns that the indexer and the cleaner are done
			// through setIndexerFinished and setCleanerFinished, called from update.
			copyThread.start();
			indexerThread.start();
			
			if (emptyDirectory.getSelection()) {
				cleaner = new TargetCleaner(targetDirFile);
				cleaner.addObserver(this);
				Thread cleanerThread = new Thread(cleaner);
				cleanerThread.start();
				cleanupProgressBar.setVisible(true);
				
			} else {
				// Without a cleaner no CLEANER_END message will come, so the copy job is marked
				// cleaner-finished right away instead.
				copyJob.setCleanerFinished(true);
			}
		}
	}
	
	
	
	/**
	 * Copies the field texts and the radio choice into the config as typed, without the checks
	 * startCopyProcess applies, then saves.
	 */
	private void updateProperties() {
			
			config.setDestination(destDir.getText());
			config.setSource(sourceDir.getText());	
			config.setMaxFileNumber(folderSizeField.getText());						
			config.setFileExtensions(fileInclusionListField.getText());
			config.setEmptyDir(emptyDirectory.getSelection());
			this.savePropertiesFile();
		}

	/**
	 * Called on the notifying job's thread, not the display thread, so every widget change is
	 * posted with asyncExec, while the copyJob flag setters run directly on that thread. mess must
	 * be a Message or the cast throws; a type matching no branch is only logged.
	 */
	public void update(Observable obs, final Object mess) {
		Message message = (Message) mess;
		log.debug("got update from "+obs.getClass()+" of type "+message.getMessageType()+" with message "+message.getIntMessage()+" "+message.getStringMessage());
		if(message.getMessageType()==Message.MESSAGE_TYPE_CLEANER_UPDATE){
			
			 asyncUpdateCleanupProgressBar(message.getIntMessage());
			
		}else if(message.getMessageType()==Message.MESSAGE_TYPE_CLEANER_END){
			
			asyncSetCleanerEnd(message.getStringMessage());		
			// The flag is set on the job thread right away, independent of when the queued label
			// update runs on the display thread.
			copyJob.setCleanerFinished(true);
			
		}else if(message.getMessageType()==Message.MESSAGE_TYPE_INDEXER_UPDATE){
			asyncUpdateIndexerProgressBar(message.getIntMessage());
			
		}else if(message.getMessageType()==Message.MESSAGE_TYPE_INDEXER_END){
			asyncSetIndexerEnd(message.getStringMessage());
			copyJob.setIndexerFinished(true);
			
		}else if(message.getMessageType()==Message.MESSAGE_TYPE_RANDOM_UPDATE){
			asyncUpdateRandomProgressBar(message.getIntMessage());
			
		}else if(message.getMessageType()==Message.MESSAGE_TYPE_RANDOM_END){
			asyncSetRandomEnd(message.getStringMessage());
			
		}else if(message.getMessageType()==Message.MESSAGE_TYPE_COPY_UPDATE){
			asyncUpdateCopyProgressBar(message.getIntMessage());
			
		}else if(message.getMessageType()==Message.MESSAGE_TYPE_COPY_END){
			asyncSetCopyEnd(message.getStringMessage());
			
		
		}
	}

	/**
	 * asyncExec queues the Runnable for the display thread and returns at once, so the job thread
	 * is never held up by the UI; value is final so the anonymous class can capture it.
	 */
	private void asyncUpdateCleanupProgressBar(final int value){
		
		shell.getDisplay().asyncExec(new Runnable() {
			
			public void run() {
				cleanupProgressBar.setSelection(value);
			}
		});
	}
    
	/**
	 * Hides the bar and shows the cleaner's finish text in the label at the same spot.
	 */
	private void asyncSetCleanerEnd(final String message){
		shell.getDisplay().asyncExec(new Runnable() {
			
			public void run() {
				cleanupProgressBar.setVisible(false);
				cleanUpTimeLabel.setText(message);
				cleanUpTimeLabel.setVisible(true);
			}
		});
	}
		
	private void asyncUpdateIndexerProgressBar(final int value){
		shell.getDisplay().asyncExec(new Runnable() {
					
					public void run() {
						readSourceFolderProgressBar.setSelection(value);
					}
		});
	}
	
		
	private void asyncSetIndexerEnd(final String message){
		shell.getDisplay().asyncExec(new Runnable() {
			
			public void run() {
				readSourceFolderProgressBar.setVisible(false);
				readSourceFolderTimeLabel.setText(message);
				readSourceFolderTimeLabel.setVisible(true);
			}
		});
	}
	
		
	/**
	 * The random and copy bars are not made visible in startCopyProcess, so each update here shows
	 * its bar before setting the value.
	 */
	private void asyncUpdateRandomProgressBar(final int value){
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				generateRandomProgressBar.setVisible(true);
				generateRandomProgressBar.setSelection(value);
			}
		});
	}
	
	
	private void asyncSetRandomEnd(final String message){
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				generateRandomProgressBar.setVisible(false);
				randomTimeLabel.setText(message);
				randomTimeLabel.setVisible(true);
			}
		});
	}
	
		
	private void asyncUpdateCopyProgressBar(final int value){
		shell.getDisplay().asyncExec(new Runnable() {			
			public void run() {	
				copyFilesProgressBar.setVisible(true);
				copyFilesProgressBar.setSelection(value);
			}
		});
	}
		
	
	/**
	 * Ends a run in the window: swaps the buttons back and shows the total time computed from
	 * startTime by Utils.calculateDuration. Only COPY_END does this, so the window treats a run as
	 * finished only when the copy job reports its end.
	 */
	private void asyncSetCopyEnd(final String message){
		shell.getDisplay().asyncExec(new Runnable() {			
			public void run() {
				copyFilesProgressBar.setVisible(false);
				copyTimeLabel.setText(message);
				copyTimeLabel.setVisible(true);
				
				
				abortButton.setVisible(false);
				copyButton.setVisible(true);
				
				totalTime.setVisible(true);
				totalTime.setText(Utils.calculateDuration(startTime));
				
			}
		});
	}

	/**
	 * Standalone entry: creates the shell, fills it with this window through FillLayout and runs
	 * the SWT event loop, sleeping whenever readAndDispatch finds no event, until the shell is
	 * disposed.
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText("mp3copy");
		new MainGuiWindow(shell, SWT.NONE);
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
