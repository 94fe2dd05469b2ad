/*
 * Reads size figures out of the built binary of a C/C++ project configuration: section sizes come
 * from the CDT binary model, and per-function or per-source-file code sizes come from DWARF debug
 * entries. Each public query first calls getBinary to pick a binary under the configuration's
 * output directories, and returns -1, null or an empty list when none is found. The ranked queries
 * use getFunctionSymbols to collect function entries with distinct start addresses and turn each
 * into a FunctionSizeData through createFunctionSizeData. They can keep only the entries that
 * match a caller-supplied base list, and return at most num results in comparator order. No state
 * is kept between calls, so every query looks the binary up again.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.models.FileSizeComparator;
import com.velrator.tools.optimizationassistant.models.FileSizeData;
import com.velrator.tools.optimizationassistant.models.FunctionSizeComparator;
import com.velrator.tools.optimizationassistant.models.FunctionSizeData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.utils.Addr32Factory;
import org.eclipse.cdt.utils.debug.tools.DebugSym;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;

/**
 * Code size accessor
 * 
 *
 */
public class CodeSizeAccessor implements ICodeSizeAccessor {

    /**
     * Type tag that marks a debug entry as a function; getFunctionSymbols keeps only entries whose
     * type equals it.
     */
    private static final String DebugSymTypeFunc = "Func";

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTextSize(IProject prj, IConfiguration config) throws CModelException {
        // Returns -1 instead of a size when the configuration has no matching binary, so it cannot
        // be mistaken for a real section size; getBssSize and getDataSize follow the same rule.
        IBinary bin = getBinary(prj, config);
        if (bin != null)
            return bin.getText();
        else
            return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getBssSize(IProject prj, IConfiguration config) throws CModelException {
        IBinary bin = getBinary(prj, config);
        if (bin != null)
            return bin.getBSS();
        else
            return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getDataSize(IProject prj, IConfiguration config) throws CModelException {
        IBinary bin = getBinary(prj, config);
        if (bin != null)
            return bin.getData();
        else
            return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FunctionSizeData> getFunctionOrderdByCodeSize(IProject prj, IConfiguration config, int num, List<FunctionSizeData> baseFunctions)
            throws CModelException, IOException {
        List<FunctionSizeData> list = new ArrayList<FunctionSizeData>();
        // Kept ordered by FunctionSizeComparator(true); as with any TreeSet, an entry that the
        // comparator ranks equal to one already present is not added.
        SortedSet<FunctionSizeData> set = new TreeSet<FunctionSizeData>(new FunctionSizeComparator(true));
        IBinary bin = getBinary(prj, config);
        if (bin != null) {
            // The ELF view supplies the binary name and the symbol table used to name debug
            // entries that carry no name.
            IBinaryParser.IBinaryObject elf = bin.getAdapter(IBinaryParser.IBinaryObject.class);
            // Stays null when no base list is given, which selects the unfiltered branch below;
            // otherwise it lets an entry be rejected by name before the isSameFunction scan.
            Set<String> baseFunctionNames = null;
            if (baseFunctions != null) {
                baseFunctionNames = new HashSet<String>();
                for (FunctionSizeData d : baseFunctions) {
                    baseFunctionNames.add(d.getName());
                }
            }
            List<DebugSym> dss = getFunctionSymbols(bin);
            String binary = elf.getName();
            IAddressFactory addressFactory = elf.getAddressFactory();
            // Falls back to 32-bit addresses when the binary offers no address factory; the same
            // factory is used for symbol lookups and for sizes.
            if (addressFactory == null)
                addressFactory = new Addr32Factory();
            for (DebugSym ds : dss) {
                String functionName = ds.name;
                // Debug entries with a missing or empty name are named from the ELF symbol at
                // their start address; if no symbol is there, the name stays as it was.
                if (functionName == null || functionName.length() == 0) {
                    // get.sym list for assembly file
                    IBinaryParser.ISymbol sym = elf.getSymbol(addressFactory.createAddress(BigInteger.valueOf(ds.addr)));
                    if (sym != null)
                        functionName = sym.getName();
                }
                FunctionSizeData data = createFunctionSizeData(binary, addressFactory, ds, functionName);
                if (baseFunctions != null || baseFunctionNames != null) {
                    // With a base list, an entry is kept only if some base function has its name
                    // and isSameFunction accepts the pair; adding it again for a second matching
                    // base entry leaves the set unchanged.
                    if (baseFunctionNames.contains(data.getName())) {
                        for (FunctionSizeData d : baseFunctions) {
                            if (FunctionSizeData.isSameFunction(d, data))
                                set.add(data);
                        }
                    }
                } else
                    set.add(data);
                // Trims the set back to its first num entries once it grows past twice num, which
                // bounds memory during the scan; e.g. with num 10 the set is cut from 21 entries
                // to 10, and with num 0 every entry is dropped as soon as it is added.
                if (set.size() > num * 2) {
                    TreeSet<FunctionSizeData> tmpSet = new TreeSet<FunctionSizeData>(new FunctionSizeComparator(true));
                    int i = 0;
                    for (FunctionSizeData fsd : set) {
                        if (i >= num)
                            break;
                        tmpSet.add(fsd);
                        i++;
                    }
                    set = tmpSet;
                }
            }
        }
        // Copies the first num entries in comparator order; fewer are returned when fewer were
        // collected, and an empty list when there was no binary.
        int i = 0;
        for (FunctionSizeData fsd : set) {
            if (i >= num)
                break;
            list.add(fsd);
            i++;
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FileSizeData> getFileOrderdByCodeSize(IProject prj, IConfiguration config, int num, List<FileSizeData> baseFiles) throws CModelException,
            IOException {
        List<FileSizeData> list = new ArrayList<FileSizeData>();
        // Keyed by getFullNameKey, so the sizes of all functions from the same source file and
        // binary add up in one FileSizeData.
        Map<String, FileSizeData> map = new HashMap<String, FileSizeData>();
        IBinary bin = getBinary(prj, config);
        if (null != bin) {
            IBinaryParser.IBinaryObject elf = bin.getAdapter(IBinaryParser.IBinaryObject.class);
            // Holds the getFullNameKey of each base file; null means that every file is counted.
            Set<String> baseFileNames = null;
            if (null != baseFiles) {
                baseFileNames = new HashSet<String>();
                for (FileSizeData d : baseFiles) {
                    baseFileNames.add(d.getFullNameKey());
                }
            }
            List<DebugSym> dss = getFunctionSymbols(bin);
            String binary = elf.getName();
            IAddressFactory addressFactory = elf.getAddressFactory();
            if (null == addressFactory)
                addressFactory = new Addr32Factory();
            for (DebugSym ds : dss) {
                String functionName = ds.name;
                if (null == functionName || functionName.length() == 0) {
                    // get.sym list for assembly file
                    IBinaryParser.ISymbol sym = elf.getSymbol(addressFactory.createAddress(BigInteger.valueOf(ds.addr)));
                    if (null != sym)
                        functionName = sym.getName();
                }

                FunctionSizeData data = createFunctionSizeData(binary, addressFactory, ds, functionName);

                // Files outside the base list are skipped; for a matching file, the function's
                // size is added once for each base entry that isSameFile accepts.
                if (null != baseFiles || null != baseFileNames) {
                    String fn = data.getFileName();
                    String bn = data.getBinaryFileName();
                    // A zero-sized FileSizeData is built only to get the map key and to compare
                    // against the base entries.
                    FileSizeData target = new FileSizeData(fn, bn, 0);
                    String key = target.getFullNameKey();
                    if (baseFileNames.contains(key)) {
                        for (FileSizeData d : baseFiles) {
                            if (FileSizeData.isSameFile(d, target)) {
                                if (map.containsKey(key)) {
                                    FileSizeData fsd = map.get(key);
                                    fsd.addSize(data.getSize());
                                } else {
                                    FileSizeData fsd = new FileSizeData(fn, bn, data.getSize());
                                    map.put(key, fsd);
                                }
                            }
                        }
                    }
                } else {
                    // Same accumulation without filtering: the first function of a file creates
                    // its entry and later ones add to it, e.g. functions of 40 and 24 bytes from
                    // main.c in one binary give a single entry of 64.
                    String fn = data.getFileName();
                    String bn = data.getBinaryFileName();
                    FileSizeData target = new FileSizeData(fn, bn, 0);
                    String key = target.getFullNameKey();
                    if (map.containsKey(key)) {
                        FileSizeData fsd = map.get(key);
                        fsd.addSize(data.getSize());
                    } else {
                        FileSizeData fsd = new FileSizeData(fn, bn, data.getSize());
                        map.put(key, fsd);
                    }
                }
            }
        }
        // Unlike the function query, nothing is trimmed while collecting; all collected files are
        // sorted once their sizes are final and then cut to num here.
        List<FileSizeData> sorted = new ArrayList<FileSizeData>(map.values());
        Collections.sort(sorted, new FileSizeComparator(true));
        int i = 0;
        for (FileSizeData fsd : sorted) {
            if (i >= num)
                break;
            list.add(fsd);
            i++;
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getBinaryUpdatedTime(IProject prj, IConfiguration config) {
        // Any exception while locating the binary or reading its file is printed and becomes a
        // null result, the same as when there is no binary or no file.
        try {
            IBinary bin = getBinary(prj, config);
            if (null == bin)
                return null;
            // Uses the path of the binary's location URI on the local file system; lastModified
            // gives milliseconds since the epoch, which Date takes directly.
            File file = new File(bin.getLocationURI().getPath());
            if (file.exists() == false)
                return null;
            long modifiledTime = file.lastModified();
            return new Date(modifiledTime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create function size data
     * 
     * @param binaryName
     * @param factory
     * @param ds
     * @param name
     * @return
     */
    private FunctionSizeData createFunctionSizeData(String binaryName, IAddressFactory factory, DebugSym ds, String name) {
        // The DWARF size is passed through the address factory used for symbol lookups and read
        // back as a long before it becomes the function's size.
        BigInteger bisize = BigInteger.valueOf(ds.size);
        IAddress size = factory.createAddress(bisize);
        FunctionSizeData fsd = new FunctionSizeData(name, ds.filename, binaryName, size.getValue().longValue());
        return fsd;
    }

    /**
     * Get function symbols
     * @param bin
     * @return
     * @throws CModelException
     * @throws IOException
     */
    private List<DebugSym> getFunctionSymbols(IBinary bin) throws CModelException, IOException {
        // Start addresses already taken: the first Func entry at an address wins and later ones at
        // that address are dropped, e.g. two entries both at 0x100 yield one.
        Set<Long> addrset = new HashSet<Long>();
        List<DebugSym> list = new ArrayList<DebugSym>();
        if (bin != null) {
            // Both readers are closed by try-with-resources in reverse order; any failure while
            // opening, parsing or closing them is logged, and the entries gathered up to that
            // point are returned.
            try (ElfHelper helper = new ElfHelper(bin.getLocationURI().getPath())) {
                try (R_Dwarf d = new R_Dwarf(helper.getElf())) {
                	// We prevent R_Dwarf parser from flooding the stdout.
                    dwarfPrintEnabledOff(d);
                    // The requestor collects the entries that the parser reports; getEntries is
                    // read only after parse returns.
                    R_DebugSymsRequestor req = new R_DebugSymsRequestor();
                    d.parse(req);
                    DebugSym[] dss = req.getEntries();
                    for (DebugSym ds : dss) {
                        if (DebugSymTypeFunc.equals(ds.type)) {
                            if (!addrset.contains(ds.addr)) {
                                list.add(ds);
                                addrset.add(ds.addr);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Activator.logException("Error when closing DWARF reader", e);
            }
        }
        return list;
    }
    
    /**
     * dwarfPrintEnabledOff()
     *  to prevent R_Dwarf parser from flooding stdout 
     *  with its log info, using reflection to set the
     *  private field member -- printEnabled of R_Dwarf parser
     * 
     * @param d
     */
    private void dwarfPrintEnabledOff(R_Dwarf d) {
        try{
            // Looks the field up by name on R_Dwarf itself; if it is absent or cannot be set, the
            // exception is printed and parsing goes ahead with output left on.
            Field f = R_Dwarf.class.getDeclaredField("printEnabled"); 
            if(null != f){
                f.setAccessible(true);
                f.setBoolean(d, false);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Get binary
     * @param prj
     * @param cfg
     * @return
     * @throws CModelException
     */
    private IBinary getBinary(IProject prj, IConfiguration cfg) throws CModelException {
        // Binaries whose project-relative path starts with any output directory of the
        // configuration; a binary is added once for each directory that matches it.
        List<IBinary> list = new ArrayList<IBinary>();
        IWorkspaceRoot root = prj.getWorkspace().getRoot();
        ICModel model = CoreModel.create(root);
        ICProject cprj = model.getCProject(prj.getName());
        if (cprj == null)
            return null;
        IBinaryContainer bc = cprj.getBinaryContainer();
        IBinary[] binaries = bc.getBinaries();
        if (null != bc && binaries.length != 0) {
            for (int i = 0; i < binaries.length; i++) {
                IBinary bin = binaries[i];
                IPath prjPath = cprj.getPath();
                ICOutputEntry[] outputDirectories = cfg.getBuildData().getOutputDirectories();
                for (int j = 0; j < outputDirectories.length; j++) {
                    IPath cfgPath = outputDirectories[j].getFullPath();
                    // Binary paths are made relative to the project so they can be compared with
                    // output directory paths; e.g. /proj/Debug/app.x becomes Debug/app.x, which an
                    // output directory path of Debug prefixes.
                    IPath binPath = bin.getResource().getFullPath().makeRelativeTo(prjPath);
                    if (cfgPath.isPrefixOf(binPath)) {
                        list.add(binaries[i]);
                    }
                }
            }
            // Among the matches, the first whose file extension is exactly x is returned;
            // otherwise the first match, so the order of getBinaries decides between several
            // candidates.
            if (list != null && list.size() >= 1) {
                for (int i = 0; i < list.size(); i++) {
                    IPath path = list.get(i).getPath();
                    if (path != null && path.getFileExtension() != null && path.getFileExtension().equals("x"))
                        return list.get(i);
                }
                return list.get(0); 
            }
            // Null when binaries exist but none lies under an output directory of the
            // configuration.
            return null;
        }
        return null;
    }
}
