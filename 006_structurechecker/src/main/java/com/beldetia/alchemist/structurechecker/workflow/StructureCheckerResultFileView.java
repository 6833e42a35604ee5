/*
 * Paged table of structure checker results with columns for input structure, identified issues,
 * applied fixers, fixed structure and remaining issues, reduced to the first two in check-only
 * mode. Values come from named molecule properties. ResultUpdateStrategy fills each visible row
 * from the molecule at scroll index plus row. With a Filter set, it instead scans forward for the
 * n-th matching molecule, starting from a FilteredIndexMap hint. Each display position it finds is
 * stored with its data position in a 100-entry cache, which row labels read. Changing the filter
 * or view mode redraws the grid.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.alchemist.util.collections.NullSelectionModel;
import com.beldetia.alchemist.util.filtering.FilteredIndexMap;
import com.beldetia.alchemist.util.marvin.MoleculeFileView;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("deprecation")
class StructureCheckerResultFileView extends MoleculeFileView {

	enum ViewMode { CheckOnly, CheckAndFix }

	/**
	 * A null molecule passes every filter. HasIssues needs non-blank found problems; Fixed needs
	 * issues plus blank remaining problems; Unfixed needs non-blank remaining problems.
	 */
	enum Filter implements com.beldetia.alchemist.util.filtering.Filter<MoleculeGraph> {
		None, HasIssues, Fixed, Unfixed;
		@Override
		public boolean check(MoleculeGraph molecule) {
			if (molecule == null) return true;
			switch(this) {
				case None:
					return true;
				case HasIssues:
					String problems = MPropHandler.getPropertyString(molecule, foundProblemsPropertyName);
					// The text "null" counts as absent, matching what String.valueOf gives for a
					// missing property object.
					return problems != null && !NULLSTRING.equalsIgnoreCase(problems) && !problems.trim().isEmpty();
				case Fixed:
					if (!HasIssues.check(molecule)) return false;
					String remaining = MPropHandler.getPropertyString(molecule, remainingProblemsPropertyName);
					return remaining == null || NULLSTRING.equalsIgnoreCase(remaining) || remaining.trim().isEmpty();
				case Unfixed:
					String unfixed = MPropHandler.getPropertyString(molecule, remainingProblemsPropertyName);
					return unfixed != null && !NULLSTRING.equalsIgnoreCase(unfixed) && !unfixed.trim().isEmpty();
				default:
					return false;
			}
		}
	}

	private static final String NULLSTRING = "null";

	private final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

	protected class ResultUpdateStrategy extends DefaultUpdateStrategy {

		private ViewMode viewMode = ViewMode.CheckAndFix;

		private Filter filter = Filter.None;

		protected ResultUpdateStrategy() { super(); }

		/**
		 * Splits on ", " and puts each part on its own dashed line, skipping "null" parts. For
		 * example, "A, B" gives two lines, and a null value gives an empty string.
		 */
		private String getHTMLData(String value) {
			if (value == null) return "";
			StringBuilder builder = new StringBuilder("<html><body><div style=\"font-size:7px;font-face:arial;\">");
			for (String line : value.split(", "))
				if (line != null && !NULLSTRING.equalsIgnoreCase(line))
					builder.append("&nbsp;-&nbsp;").append(line).append("<br>");
			builder.append("</div></body></html>");
			return builder.toString();
		}

		@Override
		protected void updateCell(MoleculeGraph molecule, int row, int col) {
			if (molecule == null) {
				super.updateCell(null, row, col);
				setValueAt(null, row, col + 1);
				if (ViewMode.CheckAndFix.equals(viewMode)) {
					setValueAt(null, row, col + 2);
					setValueAt(null, row, col + 3);
					setValueAt(null, row, col + 4);
				}
				return;
			}
			if (col == 0 && molecule instanceof Molecule) {
				Molecule mol = null;
				try {
					mol = MolImporter.importMol(String.valueOf(((Molecule)molecule).getPropertyObject(getOriginalStructurePropertyName())));
					if (mol.getDim() == 0)
						Cleaner.clean(mol, 2, null);
				} catch (MolFormatException e) {
					// On a parse failure mol stays null, so the input cell is drawn empty while
					// the other columns still fill.
					Logger.getLogger(StructureCheckerResultFileView.class.getName()).log(Level.WARNING, "Can not import original structure data", e);
				}
				super.updateCell(mol, row, col);
				setValueAt(getHTMLData(String.valueOf(((Molecule) molecule).getPropertyObject(getFoundProblemsPropertyName()))), row, col + 1);
				if (ViewMode.CheckAndFix.equals(viewMode)) {
					setValueAt(getHTMLData(String.valueOf(((Molecule) molecule).getPropertyObject(getFixersAppliedPropertyName()))), row, col + 2);
					setValueAt(molecule, row, col + 3);
					setValueAt(getHTMLData(String.valueOf(((Molecule) molecule).getPropertyObject(getRemainingProblemsPropertyName()))), row, col + 4);
				}
			}
		}

		protected void updateCell(int position, int row, int col) {
			if (col == 0) {
				// With a filter, row index+row is the (index+row)-th matching molecule. The search
				// starts from the map's hint {data position, match count} or from {0,0} and scans
				// forward.
				if (filter != null && !Filter.None.equals(filter)) {
					long[] startPoint = new long[] {0, 0};
					if (filteredIndexMap != null) startPoint = filteredIndexMap.getStartPointForSearch(filter, index + row);
					boolean empty = true;
					int[] offset = new int[] {0, 0};
					// For example, with index 2 and row 1 the target is 3. If molecules 0, 2, 5
					// and 7 match, the count reaches 3 at molecule 7, so the cache maps 3 to 7.
					while (startPoint[0] + offset[0] < dataCount) {
						MoleculeGraph molecule = getMolecule((int) startPoint[0] + offset[0]);
						if (filter.check(molecule)) {
							if (startPoint[1] + offset[1] >= index + row) {
								indexCache.put(index + row, (int) (startPoint[0] + offset[0]));
								updateCell(molecule, row, col);
								empty = false;
								break;
							} else offset[1]++;
						}
						offset[0]++;
					}
					// No match before dataCount means the row is past the filtered end and is
					// cleared.
					if (empty) updateCell(null, row, col);
				} else {
					MoleculeGraph molecule = getMolecule(index + row);
					updateCell(molecule, row, col);
				}
			}
		}

		/**
		 * Moves the selected row one step against the scroll direction, so the same molecule stays
		 * selected when the view shifts. For example, scrolling from index 5 to 4 moves the
		 * selection from row 2 to row 3. The new index is then adopted, clamped at 0.
		 */
		public void scrollBarValueChanged(AdjustmentEvent e) {
			int targetIndex = e.getValue();
            if (targetIndex < index && getTable().getSelectedRow() < getTable().getRowCount() - 1) {
            	int target = getTable().getSelectedRow() + 1;
            	getTable().setRowSelectionInterval(target, target);
            } else if (targetIndex > index && getTable().getSelectedRow() > 0) {
            	int target = getTable().getSelectedRow() - 1;
            	getTable().setRowSelectionInterval(target, target);
            }
            if (targetIndex != index) {
            	index = targetIndex;
				if (index < 0) index = 0;
            }
		}

		/**
		 * Counts cached molecules while loading, otherwise dataCount, or the filtered count when a
		 * map is set. The maximum is reduced so the last value shows the last full page. For
		 * example, 20 molecules with 5 visible rows give maximum 16 and values 0 to 15, and value
		 * 15 shows rows 15 to 19.
		 */
		public void updateScrollBar() {
			int maxValue = loading ? moleculeCache.size() : dataCount;
			if (filteredIndexMap != null && !loading) maxValue = (int) filteredIndexMap.getFilteredDataCount(filter); 
			getScrollBar().setVisible(maxValue > getVisibleRowsCount());
			maxValue -= getVisibleRowsCount() - 1;
			getScrollBar().getModel().setRangeProperties(
					Math.max(Math.min(getScrollBar().getValue(), maxValue - 1), 0), 
					1, 0, maxValue, true);
			getScrollBar().setValueIsAdjusting(false);
		}

		protected void setViewMode(ViewMode mode) {
			viewMode = mode;
			updateGrid();
		}

		/**
		 * The cache maps positions under the old filter, so it must be cleared before redrawing.
		 */
		protected void setFilter(Filter filter) {
			this.filter = filter;
			indexCache.clear();
			updateGrid();
			updateScrollBar();
		}

		private int getIndex() { return index; }

	}

	private static final String foundProblemsPropertyName = "Problems Found";
	static String getFoundProblemsPropertyName() { return foundProblemsPropertyName; }

	private static final String fixersAppliedPropertyName = "Fixes Applied";
	static String getFixersAppliedPropertyName() { return fixersAppliedPropertyName; }

	private static final String remainingProblemsPropertyName = "Problems Remaining";
	static String getRemainingProblemsPropertyName() { return remainingProblemsPropertyName; }

	private static final String originalStructurePropertyName = "Original Structure";
	String getOriginalStructurePropertyName() { return originalStructurePropertyName; }

	private FilteredIndexMap<MoleculeGraph> filteredIndexMap = null;

	/**
	 * Access-ordered map (third argument true) that drops the eldest entry above 100, keeping the
	 * most recently used display positions; synchronized for access from several threads.
	 */
	@SuppressWarnings("serial")
	protected final Map<Integer, Integer> indexCache = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>(100, .75f, true) {
		private static final long serialVersionUID = -5723411572258119171L;
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, Integer> eldest) {
			return size() > 100;
		}
	});

	StructureCheckerResultFileView(final int rows, FilteredIndexMap<MoleculeGraph> filteredIndexMap) {
		this(rows);
		this.filteredIndexMap = filteredIndexMap;
	}

	StructureCheckerResultFileView(final int rows) {
		super(rows, 5, SwingConstants.VERTICAL);
		setUpdateStrategy(new ResultUpdateStrategy());
		setLabelVisible(true);
	}

	@Override
	protected TableCellRenderer getCellRenderer(int row, int column) {
		// Columns 0 and 3 hold molecules and use the molecule renderer; the others hold HTML text.
		if (column == 0 || column == 3) return super.getCellRenderer(row, column);
		return defaultRenderer;
	}

	/**
	 * Unfiltered rows are numbered 1-based from the scroll position. Filtered rows show their
	 * 1-based data position from the cache, or nothing if not cached.
	 */
	protected String getLabelForCell(final int row, final int column) {
		if (column == 0) {
			if (Filter.None.equals(((ResultUpdateStrategy)getUpdateStrategy()).filter))
				return String.valueOf(getScrollBar().getValue() + row + 1);
			else {
				Integer filteredIndex = indexCache.get(((ResultUpdateStrategy)getUpdateStrategy()).getIndex() + row);
				if (filteredIndex != null) return String.valueOf(filteredIndex + 1);
			}
		}
		return "";
	}

	public void setScrollBarOrientation(int scrollBarOrientation) {
		//there is no need to change.
	}

	@Override
	protected JPanel getTableContainer() {
		if (tableContainer == null) {
			tableContainer = new JPanel(tableContainerLayout);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(getTable().getTableHeader(), BorderLayout.NORTH);
			panel.add(getTable(), BorderLayout.CENTER);
			tableContainer.add(panel, "tableConstraint");
			tableContainer.add(getWaitPanel(), "waitConstraint");
			tableContainerLayout.show(tableContainer, "tableConstraint");
			getTable().setSelectionModel(new NullSelectionModel());
			getManualScrollKeyAdapter().enable();
		}
		return tableContainer;
	}

	/**
	 * Runs on the event thread: the header texts are set first, and then the strategy redraws the
	 * grid for the new mode.
	 */
	void setViewMode(ViewMode mode) {
		SwingUtilities.invokeLater(() -> {
			switch(mode) {
				case CheckOnly:
					setVisibleColumnsCount(2);
					getTable().getColumnModel().getColumn(0).setHeaderValue("Input Structure");
					getTable().getColumnModel().getColumn(1).setHeaderValue("Identified Issues");
					break;
				default:
					setVisibleColumnsCount(5);
					getTable().getColumnModel().getColumn(0).setHeaderValue("Input Structure");
					getTable().getColumnModel().getColumn(1).setHeaderValue("Identified Issues");
					getTable().getColumnModel().getColumn(2).setHeaderValue("Applied Fixers");
					getTable().getColumnModel().getColumn(3).setHeaderValue("Fixed Structure");
					getTable().getColumnModel().getColumn(4).setHeaderValue("Remaining Issues");
					break;
			}
			((ResultUpdateStrategy)getUpdateStrategy()).setViewMode(mode);
		});
	}

	void setFilter(Filter filter) {
		((ResultUpdateStrategy)getUpdateStrategy()).setFilter(filter);
	}

	void setFilteredIndexMap(FilteredIndexMap<MoleculeGraph> map) { this.filteredIndexMap = map; }

	@Override
	protected JTable getTable() { return super.getTable(); }
}
