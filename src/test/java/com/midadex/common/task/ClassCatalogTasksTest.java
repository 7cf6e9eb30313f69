/*
 * Feeds one catalog JSON to the analyze, normalize, resolve and type tasks through workflows and
 * checks what each writes or throws, then drives ClassCatalog directly to check how class paths
 * are built and chosen and how methods are looked up. CATALOG gives each task a case to act on: a
 * method written once by simple and once by qualified name, two classes named Key, classes with no
 * methods, types of no catalogued class, and one field.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonSyntaxException;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.ast.ClassProperties;
import com.midadex.framework.ast.MethodDeclaration;
import com.midadex.framework.ast.PathSelectionFilter;
import com.midadex.framework.gson.GsonHelper;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The class-catalog tasks, each run from a workflow on a catalog JSON file, and the catalog's
 * rules of class paths and method lookup.
 */
class ClassCatalogTasksTest {

	private static final String TASK = "com.midadex.common.task.impl.";
	/**
	 * The two encrypt entries differ only in how the name is written and in their parameter names.
	 * Mode and List<String>[] name no class of the catalog.
	 */
	private static final String CATALOG = "{\"classes\": {\"com.acme.Cipher\": {\"sourceAvailable\": true}, \"com.acme.Key\": {},"
			+ " \"com.other.Key\": {}, \"java.lang.String\": {}, \"com.acme.Empty\": {}},\n"
			+ " \"methods\": {\"com.acme.Cipher\": [\n"
			+ "  {\"name\": \"encrypt\", \"returnType\": {\"name\": \"byte[]\"}, \"parameters\": [{\"name\": \"key\", \"type\": {\"name\": \"Key\"}},"
			+ " {\"name\": \"text\", \"type\": {\"name\": \"List<String>[]\"}}]},\n"
			+ "  {\"name\": \"com.acme.Cipher.encrypt\", \"returnType\": {\"name\": \"byte[]\"}, \"parameters\": [{\"name\": \"k\", \"type\": {\"name\": \"Key\"}},"
			+ " {\"name\": \"t\", \"type\": {\"name\": \"List<String>[]\"}}]},\n"
			+ "  {\"name\": \"mode\", \"returnType\": {\"name\": \"Mode\"}, \"parameters\": []}],\n"
			+ " \"java.lang.String\": [{\"name\": \"getBytes\", \"returnType\": {\"name\": \"java.lang.Byte\"}}]},\n"
			+ " \"fields\": {\"com.acme.Cipher.MODE\": {\"type\": \"java.lang.String\"}}}";

	@TempDir
	Path dir;

	@Test
	void analyzeWritesTheClassesWithoutMethods() throws Exception {
		write(dir, "in/catalog.json", CATALOG);
		// This task takes input and output folders, and source-path picks the catalog file among
		// the inputs.
		run(dir, batch(TASK + "AnalyzeClasssCatalogImpl", "in:json", "out:json", "source-path", "in/catalog.json"));
		// These are the three classes with no methods entry, in sorted order rather than the order
		// of the input. Cipher and String are left out because they have methods.
		assertEquals(List.of("com.acme.Empty", "com.acme.Key", "com.other.Key"),
				GsonHelper.fromJson(read(dir, "out/catalog.json"), List.class));
	}

	@Test
	void normalizeShortensQualifiedMethodNamesAndDropsDuplicateDeclarations() throws Exception {
		write(dir, "in/catalog.json", CATALOG);
		run(dir, batch(TASK + "NormalizeClassCatalogImpl", "in:json", "out:json", "source-path", "in/catalog.json",
				"target-json", "status.json"));
		ClassCatalog catalog = GsonHelper.fromJson(read(dir, "out/catalog.json"), ClassCatalog.class);
		// The qualified com.acme.Cipher.encrypt is shortened to encrypt. It then repeats the first
		// entry and is dropped, leaving one, since differing parameter names do not keep the two
		// apart.
		assertEquals(1, catalog.getMethod("com.acme.Cipher.encrypt", null).size());
		assertEquals("encrypt", catalog.getMethod("com.acme.Cipher.encrypt", null).get(0).getName());
		// The field keeps its type through normalizing.
		assertEquals("java.lang.String", catalog.getField("com.acme.Cipher.MODE").getType());
		String status = read(dir, "status.json");
		// Each change is counted once in the status: one shortened name and one removed duplicate.
		assertTrue(status.contains("\"shortenedMethodNames\": 1") && status.contains("\"removedDuplicateMethods\": 1"), status);
	}

	@Test
	void resolveGivesTypesTheirClassPathsAndMarksStringGetBytesImmutable() throws Exception {
		write(dir, "in/catalog.json", CATALOG);
		// This task takes no folders: it reads source-path and writes target-path.
		run(dir, batch(TASK + "ResolveClassCatalogImpl", null, null, "source-path", "in/catalog.json", "target-path",
				"out/resolved.json", "parameter-language", "java", "parameter-use-absolute-source-paths", "false"));
		String resolved = read(dir, "out/resolved.json").replaceAll("\\s+", "");
		// Built-in and array types stand for themselves, "Key" takes the first of its two classes,
		// type arguments are dropped, and "Mode", of no class, stays unresolved.
		assertTrue(resolved.contains("\"name\":\"encrypt\",\"returnType\":{\"name\":\"byte[]\",\"resolvedName\":\"byte[]\"},"
				+ "\"parameters\":[{\"name\":\"key\",\"type\":{\"name\":\"Key\",\"resolvedName\":\"com.acme.Key\"}},"
				+ "{\"name\":\"text\",\"type\":{\"name\":\"List<String>[]\"}}]"), resolved);
		assertTrue(resolved.contains("\"returnType\":{\"name\":\"Mode\"}"), resolved);
		// The qualified java.lang.Byte resolves to itself, and getBytes of java.lang.String is
		// marked imutable.
		assertTrue(resolved.contains("\"name\":\"getBytes\",\"returnType\":{\"name\":\"java.lang.Byte\",\"resolvedName\":\"java.lang.Byte\"},"
				+ "\"imutable\":true"), resolved);
	}

	@Test
	void typeReadsTheCatalogAndFailsOnAMalformedOne() throws Exception {
		write(dir, "good.json", CATALOG);
		// A well-formed catalog runs through with no error.
		run(dir, batch(TASK + "TypeClassCatalogImpl", null, null, "source-json", "good.json"));
		write(dir, "bad.json", "{\"classes\": [");
		// The unclosed array makes Gson throw JsonSyntaxException, which reaches the caller of
		// run.
		assertThrows(JsonSyntaxException.class, () -> run(dir, batch(TASK + "TypeClassCatalogImpl", null, null, "source-json", "bad.json")));
	}

	@Test
	void classPathsComeFromPathAndNameAndImportsSelectAmongSameNamedClasses() {
		ClassCatalog catalog = new ClassCatalog();
		// A simple name is joined to the package: a.b and C give a.b.C. A name already qualified
		// with the package, a.b.D, and a name equal to the package, hashlib, stand as given.
		catalog.addPath("a.b", "C", List.of(new MethodDeclaration("m", "void", null)), null, null);
		catalog.addPath("a.b", "a.b.D", null, null, null);
		catalog.addPath("hashlib", "hashlib", null, null, null);
		// A second class C, under x.y, whose method is written with its class path.
		catalog.addPath("x.y", "C", List.of(new MethodDeclaration("x.y.C.n", "int", null)), new ClassProperties(), null);
		assertEquals(Set.of("a.b.C", "a.b.D", "hashlib", "x.y.C"), catalog.getClassPaths());

		PathSelectionFilter filter = new PathSelectionFilter();
		// Without imports, the simple name C picks a.b.C of the two.
		assertEquals("a.b.C", catalog.getClassPath("C", filter));
		// After the import of x.y.C, the simple name C narrows to that class alone.
		filter.addImports(catalog, List.of("x.y.C", "p.q.*"), null);
		assertEquals(Set.of("x.y.C"), catalog.getClassPaths("C", filter, null));
		// A fully qualified name is not narrowed by the imports.
		assertEquals(Set.of("a.b.C"), catalog.getClassPaths("a.b.C", filter, null));
		// containsClassName finds hashlib, hasClass finds D by its simple name, and
		// hasResolvedClass does not accept the simple name C.
		assertTrue(catalog.containsClassName("hashlib", filter) && catalog.hasClass("D") && !catalog.hasResolvedClass("C"));

		// A method is found by its simple name and by a name written with its class path.
		assertEquals(1, catalog.getMethod("a.b.C.m", null).size());
		assertEquals(1, catalog.getMethod("x.y.C.n", null).size());
		// A method name under the wrong class path finds nothing: n belongs to x.y.C only.
		assertTrue(catalog.getMethod("a.b.C.n", null).isEmpty());
	}
}
