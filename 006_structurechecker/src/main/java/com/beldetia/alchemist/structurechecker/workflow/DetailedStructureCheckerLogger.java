package com.beldetia.alchemist.structurechecker.workflow;

import beldetia.checkers.logger.PropertyCheckerLogger;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.alchemist.util.filtering.FilteredIndexMap;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger that stores the structure checker results of the molecules, together with the checked molecules in .mrv format.
 *
 */
class DetailedStructureCheckerLogger extends PropertyCheckerLogger implements Closeable, Flushable {

    /**
     * The molecule exporter used to export the checked molecule to the output
     */
    private final MolExporter exporter;
    /**
     * The checked molecule
     */
    private Molecule originalMolecule = null;

	/**
	 * This records the exported molecules per filter for navigation in the results table.
	 */
	private final FilteredIndexMap<MoleculeGraph> filteredIndexMap;

    /**
     * Constructs a new logger.
     * @param outputStream the output stream
     * @param filterMappingStep the mapping step required to support fast navigation in the results table
     * @throws IOException if the molecule exporter could not be constructed
     */
    protected DetailedStructureCheckerLogger(OutputStream outputStream, int filterMappingStep) throws IOException {
        this.exporter = new MolExporter(outputStream, "mrv");
		this.filteredIndexMap = new FilteredIndexMap<>(filterMappingStep, StructureCheckerResultFileView.Filter.values());
    }

    @Override
    public void onFirstCheck(Molecule molecule, List<StructureCheckerResult> resultList) {
        // This copy is taken before any fix is applied, so it keeps the structure as first checked
        // for the "Original Structure" property.
        this.originalMolecule = molecule.clone();
        super.onFirstCheck(molecule, resultList);
    }

    @Override
    public void onLastCheck(Molecule molecule, List<StructureCheckerResult> resultList) {
        // The logged and exported molecule is a clone, so the properties set here do not touch the
        // caller's molecule.
        Molecule mol = molecule.clone();
        super.onLastCheck(mol, resultList);
        try {
            // This relies on onFirstCheck having run for the same molecule; otherwise it exports a
            // null or a previous molecule.
            mol.setProperty("Original Structure", MolExporter.exportToFormat(this.originalMolecule, "mrv"));
            exporter.write(mol);
			// The molecule is mapped only after a successful write, so the map never holds
			// molecules missing from the output.
			filteredIndexMap.map(mol);
        } catch (IOException e) {
            // A failed export is only logged, so that molecule is skipped and the remaining
            // molecules are still processed.
            Logger.getLogger(DetailedStructureCheckerLogger.class.getName()).log(Level.WARNING, "Failed to export molecule", e);
        }
    }

    @Override
    public void close() throws IOException {
        exporter.close();
    }

    @Override
    public void flush() throws IOException {
        exporter.flush();
    }

	public FilteredIndexMap<MoleculeGraph> getFilteredIndexMap() {
		return filteredIndexMap;
	}
}
