/*
 * Turns an xrt batch document into source text for three Java types of a standalone task: a driver
 * class, a parameters class and a constants interface. execute parses the source stream, collects
 * the batch elements and derives a package and class name from the file name. Before any text is
 * generated, it builds one UniqueTaskNameSet over all batch parameters. The three generators share
 * that set, so each parameter gets the same constant name in the constants interface, the
 * parameters class and the driver's runTask calls. Each generator fills a StringBuffer and prints
 * it to its own supplemental writer.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.schema.NameValuePair;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.StringUtilities;

import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a standAlone task
 * 
 * Reads the batch tasks of an xrt document and generates the main (driver),
 * parameters and constants classes of a standalone task, written to the
 * supplemental writers target-java-1, target-java-2 and target-java-3.
 * 
 */
public class XrtToStandAloneTask implements IStandaloneTask, CoreConstants
{
    public XrtToStandAloneTask()
    {
    }

    /**
     * executes the task argument
     * 
     * @throws Exception
     */
    @Override
    public TaskStatus execute(final ITaskSupport support) throws Exception
    {
        /*
         * Get the Ast Document
         */
        ASTDocument ast = new ASTDocument(support.getSource().getStream());
        // Each element returned for batch is treated as one task by all three generators.
        ASTList tasks = ast.getDescendantsOrSelf(new String[] { "batch" });

        String fileName = support.getFileName();

        // Dashes and underscores become dots, so the file name cobol-load_step yields the package
        // suffix cobol.load.step.
        String packageName = fileName.replace("-", ".").replace("_", ".");

        // Dashes and underscores become word breaks for title-casing, and the spaces are then
        // removed. The result names all three generated types, with the Parameters and Constants
        // suffixes added for two of them.
        String className = StringUtilities.toTitleCase(fileName.replace("-", " ").replace("_", " ")).replace(" ", "");

        /*
         * Get the Output writer - File Write
         */
        PrintWriter outJavaMain = support.getNamedSupplementalPrintWriter("target-java-1", className);

        PrintWriter outJavaParameters = support.getNamedSupplementalPrintWriter("target-java-2", className);

        PrintWriter outJavaConstants = support.getNamedSupplementalPrintWriter("target-java-3", className);

        // The name set must be built before the generators run. The driver looks parameters up in
        // it by element, and the other two generators iterate over it.
        UniqueTaskNameSet setNames = getUniqueTaskNameSet(tasks);

        generateDriverClass(packageName, className, tasks, outJavaMain, setNames);
        generateParameterClass(packageName, className, tasks, outJavaParameters, setNames);
        generateConstantClass(packageName, className, tasks, outJavaConstants, setNames);

        return new TaskStatus();

    }

    /**
     * Assigns each batch parameter a constant name and records it, with its value and element, in
     * a fresh set. A source child is named SOURCE_PATH and a target child TARGET_PATH. Any other
     * child is named from its name attribute, upper-cased with dashes turned to underscores, so
     * root-dir becomes ROOT_DIR.
     */
    public UniqueTaskNameSet getUniqueTaskNameSet(final ASTList tasks)
    {
        UniqueTaskNameSet setNames = new UniqueTaskNameSet();

        // loop through all the xrt batch tasks
        for (ASTElement elem : tasks)
        {
            String clazzPath = elem.getAttribute("class");
            String taskPrefix = StringUtilities.toTitleCase(StringUtils.substringAfterLast(clazzPath, ".")).toUpperCase();

            // loop through all the parameters
            for (ASTElement parameter : elem.getChildren())
            {
                String name = parameter.getAttribute("name");
                String parameterName;
                String value;

                if (parameter.testName(new String[] { "source" }))
                {
                    parameterName = "SOURCE_PATH";
                    value = getFilePath(parameter);
                }
                else if (parameter.testName(new String[] { "target" }))
                {
                    parameterName = "TARGET_PATH";
                    value = getFilePath(parameter);
                }
                else
                {
                    parameterName = name.toUpperCase().replace("-", "_");
                    value = getFilePath(parameter);
                }
                // The chosen name is stored in the set, so the returned name is not needed here.
                getParameterValueName(parameterName, taskPrefix, value, setNames, parameter);
            }
        }
        return setNames;
    }

    /**
     * Emits a Parameters class whose populate() registers a ROOT global of ../data. It then adds
     * one addGlobal call per entry in the name set, pairing the Constants field with the recorded
     * value as a quoted string.
     */
    public void generateParameterClass(final String packageName, final String className, final ASTList tasks, final PrintWriter out,
            final UniqueTaskNameSet setNames)
    {
        StringBuffer sb = new StringBuffer();
        appendPackage(packageName, sb);

        sb.append("\n");
        sb.append("import com.midadex.framework.standalone.TaskParameters;\n");
        sb.append("import com.midadex.framework.standalone.TaskParametersImpl;\n");
        sb.append("\n");
        sb.append("public class " + className + "Parameters extends TaskParametersImpl\n");
        sb.append("\t\timplements " + className + "Constants, TaskParameters {\n");
        sb.append("\n");
        sb.append("\t// *********************************************************\n");
        sb.append("\t// WARNING INITIAL VALUES ONLY - PLEASE MAKE CHNAGES TO JSON\n");
        sb.append("\t// *********************************************************\n");
        sb.append("\n");
        sb.append("\tpublic void populate() {\n");
        sb.append("addGlobal(ROOT, \"../data\");");

        // loop through all sources and targets
        for (NameValuePair<String, String> nvp : setNames.getNameValuePair())
        {
            String fieldName = nvp.getName();
            String fieldValue = nvp.getValue();
            sb.append("\t\taddGlobal(" + className + "Constants." + fieldName + ", " + "\"" + fieldValue + "\"" + ");\n");
        }
        sb.append("\n");
        sb.append("\t}\n");
        sb.append("\n");
        sb.append("}\n");
        // The whole buffer is printed in one call; the writer is neither flushed nor closed here.
        out.println(sb.toString());

    }

    /**
     * Emits a Constants interface with one String field per name-set entry. Each field's value is
     * the lower-cased, dash-separated form of the field's own name.
     */
    public void generateConstantClass(final String packageName, final String className, final ASTList tasks, final PrintWriter out, final UniqueTaskNameSet setNames)
    {
        StringBuffer sb = new StringBuffer();
        appendPackage(packageName, sb);

        sb.append("import com.midadex.framework.standalone.StandAloneConstants;\n");
        sb.append("");
        sb.append("public interface " + className + "Constants extends StandAloneConstants {\n");
        sb.append("");

        // loop through all sources and targets
        for (NameValuePair<String, String> nvp : setNames.getNameValuePair())
        {
            String valueName = nvp.getName();
            // COPY_SOURCE_PATH_NAME yields the field COPY_SOURCE_PATH_NAME with value
            // "copy-source-path-name". These strings are the keys the Parameters class registers
            // its values under.
            sb.append("\t\tString " + valueName + " = " + getStringFromName(valueName) + ";\n");
        }
        sb.append("}\n");
        out.println(sb.toString());

    }

    public void appendPackage(final String packageName, final StringBuffer sb)
    {
        // Every generated class goes under com.midadex.lang.cobol.standalone, followed by the
        // dotted file name.
        sb.append("package com.midadex.lang.cobol.standalone." + packageName + ";\n");
    }

    private String getStringFromName(final String name)
    {
        return "\"" + name.toLowerCase().replace("_", "-") + "\"";
    }

    /**
     * Applies the same prefix rule that getUniqueTaskNameSet applies inline. For a.b.Copy, the
     * part after the last dot is Copy, which is title-cased and then upper-cased to COPY.
     */
    public String getTaskPrefix(final String clazzPath)
    {
        return StringUtilities.toTitleCase(StringUtils.substringAfterLast(clazzPath, ".")).toUpperCase();
    }

    public String getClassPath(final ASTElement elem)
    {
        return elem.getAttribute("class");
    }

    /**
     * Emits the driver class. Its main loads parameters through the generated Parameters and
     * Constants classes and then calls execute(), which issues one runTask per batch element in
     * document order. The set is returned as passed in.
     */
    public UniqueTaskNameSet generateDriverClass(final String packageName, final String className, final ASTList tasks, final PrintWriter out,
            final UniqueTaskNameSet setNames)
    {
        StringBuffer sb = new StringBuffer();
        appendPackage(packageName, sb);
        sb.append("import com.midadex.framework.constants.CoreConstants;\n");
        sb.append("import com.midadex.framework.standalone.LocalParameterList;\n");
        sb.append("import com.midadex.framework.standalone.LocalParameters;\n");
        sb.append("import com.midadex.framework.standalone.StandaloneTask;\n");
        sb.append("import com.midadex.framework.standalone.TaskParameters;\n");

        sb.append("public class " + className + " extends StandaloneTask implements CoreConstants, " + className + "Constants {\n");
        sb.append("\n");
        sb.append("\tpublic " + className + "(TaskParameters uparms) {\n");
        sb.append("\t\tsuper(uparms);\n");
        sb.append("\t}\n");
        sb.append("\n");
        sb.append("\tpublic static void main(String[] args) throws Exception {\n");
        sb.append("\n");
        sb.append("\t\tfinal TaskParameters parameters = getParameters(" + className + "Parameters.class, " + className + "Constants.class, args);\n");
        sb.append("\n");
        sb.append("\t\t" + className + " process = new " + className + "(parameters);\n");
        sb.append("\t\tprocess.execute();\n");
        sb.append("\n");
        sb.append("\t}\n");
        sb.append("\n");
        sb.append("\tpublic void execute() throws Exception {\n");
        sb.append("\n");
        sb.append("\t\t// System.out.println(GsonHelper.toJsonFormatted(uparms));\n");
        sb.append("\n");
        sb.append("\n");

        // loop through all the impl xrt tasks
        for (ASTElement elem : tasks)
        {
            String clazzPath = elem.getAttribute("class");
            // a.b.Task becomes a.b.impl.Task
            String clazzPathImpl = StringUtils.substringBeforeLast(clazzPath, ".") + ".impl." + StringUtils.substringAfterLast(clazzPath, ".");

            // The generated call references the impl class with an Impl suffix, so the batch class
            // a.b.Copy runs a.b.impl.CopyImpl.
            sb.append("\t\trunTask(" + clazzPathImpl + "Impl.class, new LocalParameterList() {\n");
            sb.append("\n");
            sb.append("\t\t\t@Override\n");
            sb.append("\t\t\tpublic void addLocalPrameters(LocalParameters lparms) {\n");
            for (ASTElement parameter : elem.getChildren())
            {
                // The lookup is by the parameter element itself. It only finds entries that
                // getUniqueTaskNameSet recorded from this same AST, which is why execute builds
                // the set first.
                NameValuePair<String, String> nvp = setNames.getNameValuePair(parameter);
                // Each emitted line is lparms.addParm(name, uparms.getValue(value)), with name and
                // value exactly as the set returns them for this element.
                sb.append("\t\t\t\tlparms.addParm(" + nvp.getName() + ", uparms.getValue(" + nvp.getValue() + "));\n");
            }
            sb.append("\n");
            sb.append("\t\t\t}\n");
            sb.append("\t\t});\n");
        }
        sb.append("\t}\n");
        sb.append("}\n");
        out.println(sb.toString());

        return setNames;
    }

    /**
     * Builds PREFIX_PARAMETER_NAME. While containsCombination is true for the current name and
     * this value, it appends _1, _2 and so on to the base name. For example, if
     * COPY_SOURCE_PATH_NAME is taken, COPY_SOURCE_PATH_NAME_1 is tried next. The chosen name is
     * recorded with its value, element and parameter name.
     */
    private String getParameterValueName(final String parameterName, final String taskPrefix, final String value, final UniqueTaskNameSet setNames, final ASTElement elem)
    {
        int count = 0;
        String name = taskPrefix + "_" + parameterName + "_NAME";
        String baseName = name;
        // numbered suffixes start at 1
        while (setNames.containsCombination(name, value))
        {
            count++;
            name = baseName + "_" + count;
        }

        setNames.addCombination(name, value, elem, parameterName);

        return name;
    }

    @Override
    public boolean isRunOnce()
    {
        return false;
    }

    public String getFilePath(final ASTElement elem)
    {
        if (elem != null)
        {
            if (elem.testName(new String[] { "source", "target" }))
            {
                String path = elem.getAttribute("root-directory");
                String ext = elem.getAttribute("ext");

                String result;
                if (!ext.isEmpty())
                {
                    result = path + "/*." + ext;
                }
                else
                {
                    result = path + "/*";
                }

                return result;
            }
            else
            {
                return elem.getAttribute("value");
            }
        }

        return null;
    }

    @Override
    public boolean isAlwaysExecute()
    {
        return false;
    }
}
