package com.briviza.install.listeners;

import com.briviza.install.utils.Util;
import com.izforge.izpack.Pack;
import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.event.RegistryInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.UninstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.SpecHelper;
import com.izforge.izpack.util.VariableSubstitutor;
import com.izforge.izpack.util.os.RegistryDefaultHandler;
import com.izforge.izpack.util.os.RegistryHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Registry installer listener which writes the registry values under the root given by Util.getCorrectRegistryEntry()
 */
public class PARegistryInstallerListener extends RegistryInstallerListener {

    /**
     * IzPack does the keys, the logging and the uninstall key; the values of the spec, taken out of the packs
     * before, are then written by performValueSetting and logged for the uninstaller.
     */
    @Override
    public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler) throws Exception
    {
        List<IXMLElement> values = new ArrayList<IXMLElement>();
        List<String> packNames = new ArrayList<String>();
        // The "UninstallStuff" spec pack is always scanned first, before the selected packs, so
        // its values are collected as well.
        packNames.add("UninstallStuff");
        for (Object pack : idata.selectedPacks)
        {
            packNames.add(((Pack) pack).name);
        }
        for (String packName : packNames)
        {
            // With no spec loaded, no pack is looked up and no values are collected.
            IXMLElement pack = getSpecHelper().getSpec() == null ? null : getSpecHelper().getPackForName(packName);
            if (pack != null && isConditionTrue(idata, pack))
            {
                for (IXMLElement value : pack.getChildrenNamed("value"))
                {
                    // Values are taken out of the spec before super.afterPacks runs, so the parent
                    // creates the keys but never writes these values itself. A value whose
                    // condition is false is also taken out, so it is written by neither.
                    pack.removeChild(value);
                    // A value needs its own condition to hold as well as its pack's condition.
                    if (isConditionTrue(idata, value))
                    {
                        values.add(value);
                    }
                }
            }
        }
        // The parent runs after the values are collected, so the keys exist before
        // performValueSetting writes into them.
        super.afterPacks(idata, handler);

        RegistryHandler rh = RegistryDefaultHandler.getInstance();
        // Without a registry handler, the collected values are dropped and nothing is logged.
        if (rh == null)
        {
            return;
        }
        VariableSubstitutor substitutor = new VariableSubstitutor(idata.getVariables());
        for (IXMLElement value : values)
        {
            performValueSetting(value, substitutor);
        }
        // The logging info is stored only after every value is written, so the uninstaller
        // receives the keys and the values together.
        UninstallData.getInstance().addAdditionalData("registryEntries", rh.getLoggingInfo());
    }

    /**
     * An element without a condition attribute counts as true.
     */
    private static boolean isConditionTrue(AutomatedInstallData idata, IXMLElement element)
    {
        String condition = element.getAttribute("condition");
        return condition == null || idata.getRules().isConditionTrue(condition);
    }

    /**
     * Writes one registry value under the root given by Util.getCorrectRegistryEntry().
     * @see com.izforge.izpack.event.RegistryInstallerListener#performValueSetting(com.izforge.izpack.adaptator.IXMLElement,
     *      com.izforge.izpack.util.VariableSubstitutor)
     */
    @SuppressWarnings("unchecked")
    protected void performValueSetting(IXMLElement regEntry, VariableSubstitutor substitutor) throws Exception
    {
        String value;

        // Get the key path
        SpecHelper specHelper = getSpecHelper();

        // The name attribute
        String name = specHelper.getRequiredAttribute(regEntry, "name");
        name = substitutor.substitute(name, null);

        // The key path to the value
        String keypath = specHelper.getRequiredAttribute(regEntry, "keypath");
        keypath = substitutor.substitute(keypath, null);

        // The registry
        RegistryHandler rh = RegistryDefaultHandler.getInstance();
        if (rh == null)
        {
            return;
        }
        // The root is set again on every call, so each value goes under the root from
        // Util.getCorrectRegistryEntry().
        rh.setRoot(Util.getCorrectRegistryEntry());
        // A missing override attribute means "true". Any other text keeps an existing value
        // untouched.
        String override = regEntry.getAttribute("override", "true");
        if (!"true".equalsIgnoreCase(override))
        {
            // Respect the override flag
            if (rh.getValue(keypath, name, null) != null)
            {
                return;
            }
        }

        // Should the added key be unrolled at uninstall?
        boolean clean = "true".equalsIgnoreCase(regEntry.getAttribute("saveprevious", "true"));
        // saveprevious defaults to true, so the previous value is logged for the uninstaller to
        // restore.
        rh.setLogPrevSetValueFlag(clean);

        // Try to set a dword value
        value = regEntry.getAttribute("dword");
        // Only the first data kind found is written, in the order dword, string, multi, bin. The
        // rest are ignored.
        if (value != null)
        {
            value = substitutor.substitute(value, null);
            // A dword that is not a number after substitution throws NumberFormatException.
            rh.setValue(keypath, name, Long.parseLong(value));
            return;
        }

        // Try if this is a string
        value = regEntry.getAttribute("string");
        if (value != null)
        {
            value = substitutor.substitute(value, null);
            rh.setValue(keypath, name, value);
            return;
        }

        // Or a String.Array?
        Vector<IXMLElement> values = (Vector<IXMLElement>) regEntry.getChildrenNamed("multi");
        if ((values != null) && !values.isEmpty())
        {
            // Lets build up the array
            Iterator<IXMLElement> multiIter = values.iterator();
            String multiString[] = new String[values.size()];
            IXMLElement element;
            int i = 0;
            while (multiIter.hasNext())
            {
                element = multiIter.next();
                multiString[i] = specHelper.getRequiredAttribute(element, "data");
                // Each multi entry is substituted on its own; the bin data below is substituted
                // once, after joining.
                multiString[i] = substitutor.substitute(multiString[i], null);
                i++;
            }

            // Put the result into the registy.
            rh.setValue(keypath, name, multiString);
            return;
        }

        // Last try is a binary
        values = (Vector<IXMLElement>) regEntry.getChildrenNamed("bin");
        if ((values != null) && !values.isEmpty())
        {
            Iterator<IXMLElement> multiIter = values.iterator();
            String tmp;
            IXMLElement element;
            StringBuffer buf = new StringBuffer();
            int i = 0;
            while (multiIter.hasNext())
            {
                element = multiIter.next();
                tmp = specHelper.getRequiredAttribute(element, "data");
                buf.append(tmp);
                // Fragments are joined with single commas, and the last gets none. "0a,0b," then
                // "0c" gives "0a,0b,0c"; "0a" then "0b" gives "0a,0b".
                if (!tmp.endsWith(","))
                {
                    // If this is not the last element, add a delimiter
                    if (multiIter.hasNext())
                    {
                        buf.append(",");
                    }
                }
                i++;
            }
            // Put the result into the registy.
            // extractBytes is private in IzPack's RegistryInstallerListener
            Method extractBytes = RegistryInstallerListener.class.getDeclaredMethod("extractBytes", IXMLElement.class, String.class);
            extractBytes.setAccessible(true);
            byte[] bytes = (byte[]) extractBytes.invoke(this, regEntry, substitutor.substitute(buf.toString(), null));
            rh.setValue(keypath, name, bytes);
            return;
        }
        // Nothing found
        specHelper.parseError(regEntry, "No data found.");
    }

}
