package com.beldetia.alchemist.util.marvin;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.struc.MoleculeGraph;

import com.beldetia.alchemist.components.DataGrid;
import com.beldetia.alchemist.util.FileUtils;

import java.awt.event.AdjustmentEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A powerful molecule grid panel that can deal with big files.
 */
public class MoleculeFileView extends MoleculeGrid {

	private static final Logger LOG = Logger.getLogger(MoleculeFileView.class.getName());

	/** "file" property constant. **/
	public static final String FILE = "file";

	/** "maximumCacheSize" property constant. **/
	public static final String MAXIMUM_CACHE_SIZE = "maximumCacheSize";

	/** MView source file. **/
	private volatile File file = null;

	/** Molecule importer instance. **/
	private volatile MolImporter importer = null;

	/** Mutex for file related operation. **/
	private final Object mutex = new Object();

	/** Indicates the memorized molecules loading status. **/
	protected volatile boolean loading = false;

	/** Indicates the canceled state. **/
	private volatile boolean canceled = false;

	/** Default maximum cache size. **/
	private int maximumCacheSize = 1000;

	/** Show initial structures in grid. **/
	private boolean initialStructuresDisplayed = false;

	/** Memorized molecule for direct access. **/
	protected MoleculeGraph lastSearchResult = null;

	/** Maximum cached molecules. **/
	protected final Map<Integer, MoleculeGraph> moleculeCache = Collections.synchronizedMap(new LinkedHashMap<Integer, MoleculeGraph>(100, 0.75f, true) {

		/** Serial version UID. **/
		private static final long serialVersionUID = -5723411572258119171L;

		// The map is created with access order, so this check drops the least recently used
		// molecule once the size passes maximumCacheSize. A later change to maximumCacheSize takes
		// effect only on the next insert.
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, MoleculeGraph> eldest) {
			return size() > MoleculeFileView.this.maximumCacheSize;
		}

	});

	/** Invalid record store for faster import. **/
	private final Set<Integer> failureSet = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * Default update strategy class.
	 */
	protected class DefaultUpdateStrategy implements DataGrid.UpdateStrategy {

		/** Variable which holds the index of the first shown molecule. **/
		protected int index = -1;

		@Override
		public void updateGrid() {
			if (MoleculeFileView.this.importer != null) {
				int lastIndex = this.index;
				// uptodate the content
				if (SwingConstants.HORIZONTAL == MoleculeFileView.this.getScrollBarOrientation()) {
					// Each loop stops once index changes, so a scroll in the middle of a refresh
					// stops filling cells for the old position.
					for (int j = 0; j < MoleculeFileView.this.getVisibleColumnsCount() && lastIndex == this.index; j++) {
						for (int i = 0; i < MoleculeFileView.this.getVisibleRowsCount() && lastIndex == this.index; i++) {
							// A horizontal scroll bar fills cells down the columns, so
							// position = index + column * rows + row. For example, with 3 rows,
							// cell (1, 2) shows index + 7.
							updateCell(this.index + j * MoleculeFileView.this.getVisibleRowsCount() + i, i, j);
						}
					}
				} else {
					for (int i = 0; i < MoleculeFileView.this.getVisibleRowsCount() && lastIndex == this.index; i++) {
						for (int j = 0; j < MoleculeFileView.this.getVisibleColumnsCount() && lastIndex == this.index; j++) {
							updateCell(this.index + i * MoleculeFileView.this.getVisibleColumnsCount() + j, i, j);
						}
					}
				}
			} else {
				// clear up if there is no more structure
				SwingUtilities.invokeLater(MoleculeFileView.this::clear);
			}
			// refresh panels
			MoleculeFileView.this.getMainPanel().validate();
			MoleculeFileView.this.getMainPanel().invalidate();
			MoleculeFileView.this.getMainPanel().repaint();
		}

		/**
		 * A convenient method to centralize the molecule update operation.
		 *
		 * @param molecule
		 *            the molecule.
		 * @param row
		 *            the rows index.
		 * @param col
		 *            the column index.
		 */
		protected void updateCell(MoleculeGraph molecule, int row, int col) {
			MoleculeFileView.this.setValueAt(molecule, row, col);
		}

		/**
		 * A convenient method to update the molecule in the given row-column position.
		 *
		 * @param position
		 *            the molecule position.
		 * @param row
		 *            the row index.
		 * @param col
		 *            the column index.
		 */
		protected void updateCell(int position, int row, int col) {
			// Failed records are checked first, so a position that failed during load is never
			// read again.
			if (MoleculeFileView.this.failureSet.contains(position)) {
				MoleculeFileView.this.setValueAt(new MoleculeTableCellRenderer.NotDisplayable("Invalid molecule"), row, col);
			} else if (MoleculeFileView.this.moleculeCache.containsKey(position)) {
				updateCell(MoleculeFileView.this.moleculeCache.get(position), row, col);
			} else if (position < MoleculeFileView.this.dataCount) {
				// The first shown index is saved before the slow read, so if the user scrolls
				// meanwhile the result is not written into a cell that now shows another position.
				int lastIndex = this.index;
				MoleculeFileView.this.setValueAt(new MoleculeTableCellRenderer.NotDisplayable("Loading..."), row, col);
				MoleculeGraph molecule = getMolecule(position);
				if (lastIndex == this.index) {
					if (molecule == null) {
						MoleculeFileView.this.setValueAt(new MoleculeTableCellRenderer.NotDisplayable("Invalid molecule"), row, col);
					} else {
						updateCell(molecule, row, col);
					}
				}
			} else {
				MoleculeFileView.this.setValueAt(null, row, col);
			}
		}

		/**
		 * A convenient method to get molecule from the given index.
		 *
		 * @param position
		 *            the molecule position.
		 * @return the requested molecule.
		 */
		protected MoleculeGraph getMolecule(final int position) {
			if (MoleculeFileView.this.moleculeCache.containsKey(position)) {
				return MoleculeFileView.this.moleculeCache.get(position);
			} else if (position >= 0 && position < MoleculeFileView.this.dataCount) {
				// only one lookup at a time
				synchronized (this) {
					final int lastIndex = this.index;
					// The read runs on its own thread but this call waits for it to finish, so
					// only the importer access is moved to another thread. The synchronized (this)
					// block lets only one lookup run at a time.
					ExecutorService executorService = Executors.newSingleThreadExecutor();
					executorService.execute(() -> {
						// The mutex keeps this seek and read from running at the same time as the
						// background load or the closing of the importer.
						synchronized (MoleculeFileView.this.mutex) {
							// If the view scrolled before the task started, the read is skipped
							// and lastSearchResult keeps its old value, which this method then
							// returns.
							if (lastIndex == this.index) {
								try {
									MoleculeGraph molecule;
									if (this.index >= 0) {
										MoleculeFileView.this.importer.seekRecord(position, null);
										molecule = MoleculeFileView.this.importer.read();
										// clean up to show all molecules correctly
										if (molecule != null && (MoleculeFileView.this.isCleanForced() || molecule.getDim() == 0)) {
											// Molecules with no coordinates, or all molecules when
											// cleaning is forced, are given 2D coordinates before
											// they are shown.
											Cleaner.clean(molecule, 2, null);
										}
										MoleculeFileView.this.moleculeCache.put(position, molecule);
									} else {
										molecule = new MoleculeGraph();
									}
									MoleculeFileView.this.lastSearchResult = molecule;
								} catch (IOException e) {
									LOG.log(Level.WARNING, "Can not read molecule " + position + " from " + MoleculeFileView.this.getFile().getAbsolutePath(), e);
									MoleculeFileView.this.lastSearchResult = null;
								}
							}
						}
					});
					executorService.shutdown();
					try {
						executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, "Can not read molecule " + position + " from " + MoleculeFileView.this.getFile().getAbsolutePath(), e);
						MoleculeFileView.this.lastSearchResult = null;
					}
					return MoleculeFileView.this.lastSearchResult;
				}
			} else
				return null;
		}

		@Override
		public void updateScrollBar() {
			int count = SwingConstants.VERTICAL == MoleculeFileView.this.getScrollBarOrientation() ? MoleculeFileView.this.getVisibleColumnsCount() : MoleculeFileView.this.getVisibleRowsCount();
			int other = SwingConstants.HORIZONTAL == MoleculeFileView.this.getScrollBarOrientation() ? MoleculeFileView.this.getVisibleColumnsCount() : MoleculeFileView.this.getVisibleRowsCount();
			// minimal value for maximum
			int base = MoleculeFileView.this.loading ? MoleculeFileView.this.moleculeCache.size() : MoleculeFileView.this.dataCount;
			// This is the number of lines, rounded up. Subtracting the visible lines in the other
			// direction stops scrolling once the last line is in view. For example, with 10 items,
			// 3 per line and 2 lines, the result is 4 - 1 = 3.
			int maxValue = base / count + (base % count > 0 ? 1 : 0);
			maxValue -= other - 1;
			MoleculeFileView.this.getScrollBar().setVisible(base > count * other);
			// The current value is kept within 0 to maxValue - 1 so a range that shrank does not
			// leave the bar past its end.
			MoleculeFileView.this.getScrollBar().getModel().setRangeProperties(Math.max(Math.min(MoleculeFileView.this.getScrollBar().getValue(), maxValue - 1), 0), 1, 0, maxValue, true);
			MoleculeFileView.this.getScrollBar().setValueIsAdjusting(false);
		}

		@Override
		public void scrollBarValueChanged(AdjustmentEvent e) {
			int targetIndex = e.getValue() * (SwingConstants.VERTICAL == MoleculeFileView.this.getScrollBarOrientation() ? MoleculeFileView.this.getVisibleColumnsCount() : MoleculeFileView.this.getVisibleRowsCount());
			// The table selection moves one row opposite to the scroll, which keeps the same
			// molecule selected while the content shifts.
			if (targetIndex < this.index && MoleculeFileView.this.getTable().getSelectedRow() > -1 && MoleculeFileView.this.getTable().getSelectedRow() < MoleculeFileView.this.getTable().getRowCount() - 1) {
				int target = MoleculeFileView.this.getTable().getSelectedRow() + 1;
				MoleculeFileView.this.getTable().setRowSelectionInterval(target, target);
			} else if (targetIndex > this.index && MoleculeFileView.this.getTable().getSelectedRow() > 0) {
				int target = MoleculeFileView.this.getTable().getSelectedRow() - 1;
				MoleculeFileView.this.getTable().setRowSelectionInterval(target, target);
			}
			if (targetIndex != this.index) {
				this.index = targetIndex;
				if (this.index < 0) {
					this.index = 0;
				}
			}
		}

	}

	/**
	 * Default constructor with initial parameters.
	 *
	 * @param rows
	 *            the number of rows.
	 * @param columns
	 *            the number of columns.
	 */
	public MoleculeFileView(int rows, int columns) {
		this(rows, columns, SwingConstants.VERTICAL);
	}

	/**
	 * Default constructor.<br>
	 * Sets up a multipage grid.
	 *
	 * @param rows
	 *            the number of rows.
	 * @param columns
	 *            the number of columns.
	 * @param scrollBarOrientation
	 *            the orientation of the scrollbar
	 *            {@link javax.swing.SwingConstants#HORIZONTAL} or
	 *            {@link javax.swing.SwingConstants#VERTICAL}
	 */
	public MoleculeFileView(int rows, int columns, int scrollBarOrientation) {
		super(rows, columns, scrollBarOrientation);
		setUpdateStrategy(new DefaultUpdateStrategy());
	}

	/**
	 * Returns the file or null if not set yet.
	 *
	 * @return the molecule source file
	 */
	public File getFile() {
		return this.file;
	}

	/**
	 * Sets file for the MView source.<br>
	 * If file != null, the file is loaded in the background.
	 *
	 * @param file
	 *            the file source file - if null then the MView is cleared
	 */
	public void setFile(final File file) {
		// Setting canceled stops any running load loop so it leaves the mutex, which lets the old
		// importer be closed below.
		this.canceled = true;
		// close any previous importer
		synchronized (this.mutex) {
			if (this.importer != null) {
				try {
					this.importer.close();
				} catch (IOException e) {
					LOG.log(Level.WARNING, "Failed to close importer", e);
				}
				this.importer = null;
			}
		}
		// The flag is cleared again before the new load starts, so the new loop does not stop at
		// once.
		this.canceled = false;
		this.loading = true;
		getScrollBar().setValue(0);
		File oldValue = getFile();
		// set field
		this.file = file;
		// clean up memory
		clearCache();
		this.failureSet.clear();
		this.initialStructuresDisplayed = false;
		if (file != null) {
			SwingUtilities.invokeLater(() -> {
				this.tableContainerLayout.show(getTableContainer(), "waitConstraint");
				getScrollBar().setVisible(false);
			});
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(() -> {
				synchronized (this.mutex) {
					long lastProgressUpdate = System.currentTimeMillis();
					try {
						// check if archived
						if (FileUtils.isZipFile(getFile())) {
							SwingUtilities.invokeLater(() -> {
								getProgressLabel().setText("Extracting...");
								getProgressLabel().setValue(0L);
								getProgressLabel().setVisible(true);
							});
							// extract zip file
							this.file = FileUtils.extractZipFile(getFile());
						} else if (FileUtils.isGZipFile(getFile())) {
							SwingUtilities.invokeLater(() -> {
								getProgressLabel().setText("Extracting...");
								getProgressLabel().setValue(0L);
								getProgressLabel().setVisible(true);
							});
							// extract gzip file
							this.file = FileUtils.extractGZipFile(getFile());
						}
						SwingUtilities.invokeLater(() -> {
							getProgressLabel().setText("Loading...");
							getProgressLabel().setMaximum(getFile() == null ? 0L : getFile().length());
							getProgressLabel().setVisible(true);
						});
						// create importer; a load that began after a newer setFile may find the
						// importer of an earlier load here, which is closed first
						if (this.importer != null) {
							this.importer.close();
						}
						this.importer = new MolImporter(getFile(), null);
						// The dataCount counts records read, including failed ones, so it matches
						// file record positions used by seekRecord.
						this.dataCount = 0;
						boolean done = false;
						while (!done && !this.canceled) {
							try {
								// if there is space in the cache add it there
								if (this.moleculeCache.size() < getMaximumCacheSize() * 0.6666f) {
									MoleculeGraph molecule = this.importer.read();
									if (molecule != null) {
										// clean up to show all molecules correctly
										if (isCleanForced() || molecule.getDim() == 0) {
											Cleaner.clean(molecule, 2, null);
										}
										this.moleculeCache.put(this.dataCount, molecule);
									} else {
										done = true;
									}
								} else {
									// cache is full, only skip over the record
									done = !this.importer.skipRecord();
								}
							} catch (Exception e) {
								LOG.log(Level.WARNING, "Can not read molecule " + this.dataCount + " from " + getFile().getAbsolutePath() + ": " + e.getMessage());
								this.failureSet.add(this.dataCount);
								// Loading stops after more than 200 failed records, so the count
								// shown can be lower than the real record count.
								if (this.failureSet.size() > 200) {
									// break after 200 failures
									done = true;
								}
							}
							// The end of file does not add a record, so dataCount stays equal to
							// the number of records.
							if (!done) {
								this.dataCount++;
							}
							// initialize grid
							if (this.dataCount > getVisibleColumnsCount() * getVisibleRowsCount() && !this.initialStructuresDisplayed) {
								updateViewWithFirstCacheData();
							}
							// look for updates every 200ms
							if (lastProgressUpdate + 200 < System.currentTimeMillis()) {
								SwingUtilities.invokeLater(() -> {
									getProgressLabel().setText("Molecules found: " + this.dataCount);
									try {
										if (!this.canceled && this.importer.tell() < getProgressLabel().getMaximum()) {
											getProgressLabel().setValue(this.importer.tell());
										}
									} catch (IOException e) {
										LOG.log(Level.WARNING, "Failed to determine progress status", e);
									} catch (NullPointerException e) {
										// the importer may have been released meanwhile
									}
									updateScrollBar();
								});
								lastProgressUpdate = System.currentTimeMillis();
							}
						}
					} catch (IOException e) {
						this.importer = null;
						this.dataCount = 0;
						LOG.log(Level.WARNING, "Failed to create importer for file", e);
					} finally {
						SwingUtilities.invokeLater(() -> {
							this.tableContainerLayout.show(getTableContainer(), "tableConstraint");
							getProgressLabel().setVisible(false);
							updateScrollBar();
							updateView();
						});
						// This line is in finally so that loading is reset even on error, and
						// cancel() then treats the view as idle.
						this.loading = false;
					}
				}
			});
			executorService.shutdown();
		} else {
			// MView is cleared
			this.loading = false;
		}
		updateView();
		// The event gets the field value at this point. A background extraction may later replace
		// that field with the extracted file without firing another event.
		this.propertyChangeSupport.firePropertyChange(FILE, oldValue, this.file);
	}

	/********************************************************************************
	 * Cache handling
	 ********************************************************************************/

	/**
	 * Clears cached molecules.
	 */
	public void clearCache() {
		this.moleculeCache.clear();
	}

	/**
	 * Returns maximum cache size.
	 *
	 * @return the maximum cache size
	 */
	public int getMaximumCacheSize() {
		return this.maximumCacheSize;
	}

	/**
	 * Sets the maximum cache size.
	 *
	 * @param maximumCacheSize
	 *            the new maximum cache size
	 */
	public void setMaximumCacheSize(int maximumCacheSize) {
		int oldValue = getMaximumCacheSize();
		this.maximumCacheSize = maximumCacheSize;
		this.propertyChangeSupport.firePropertyChange(MAXIMUM_CACHE_SIZE, oldValue, maximumCacheSize);
	}

	/**
	 * Cancels the current loading process.
	 */
	public void cancel() {
		if (this.loading) {
			this.canceled = true;
		}
	}

	/**
	 * Clears up the current grid
	 */
	public void close() {
		cancel();
		setFile(null);
	}

	protected void updateViewWithFirstCacheData() {
		this.initialStructuresDisplayed = true;
		SwingUtilities.invokeLater(() -> {
			this.tableContainerLayout.show(getTableContainer(), "tableConstraint");
			updateView();
		});
	}

}
