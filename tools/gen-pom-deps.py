#!/usr/bin/env python3
"""Writes the flat dependency list of pom.xml (between its GENERATED markers).

Maven cannot resolve these Android libraries' Gradle-made POMs by itself (exact-version ranges that
conflict, AAR dependencies without <type>aar</type>). So this script walks the tree from the short
hand-written list below, the way Gradle would: the highest version requested anywhere wins, some
groups get one version, a multiplatform library is replaced by its -android/-jvm variant, and
Compose Multiplatform / JetBrains lifecycle / skiko (which Gradle redirects to androidx) are left out.
Every artifact then goes into the pom with its type, scope and a *:* exclusion.

POMs are fetched into the local repository by Maven itself. Run it only when dependencies change:
    python3 tools/gen-pom-deps.py        (then: mvn clean)
"""
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

# (groupId, artifactId, version, scope): what the code uses directly.
DIRECT = [
    ("org.jetbrains.kotlin", "kotlin-stdlib", "2.4.21", "compile"),
    ("androidx.appcompat", "appcompat", "1.7.1", "compile"),
    ("androidx.core", "core", "1.16.0", "compile"),
    ("androidx.fragment", "fragment", "1.8.9", "compile"),
    ("androidx.recyclerview", "recyclerview", "1.4.0", "compile"),
    ("androidx.constraintlayout", "constraintlayout", "2.2.1", "compile"),
    ("androidx.preference", "preference", "1.2.1", "compile"),
    ("androidx.databinding", "viewbinding", "8.13.2", "compile"),
    ("androidx.annotation", "annotation", "1.9.1", "compile"),
    ("androidx.compose.ui", "ui", "1.11.4", "compile"),
    ("androidx.compose.ui", "ui-tooling-preview", "1.11.4", "compile"),
    ("androidx.compose.foundation", "foundation", "1.11.4", "compile"),
    ("androidx.compose.runtime", "runtime", "1.11.4", "compile"),
    ("androidx.compose.animation", "animation", "1.11.4", "compile"),
    ("androidx.compose.material3", "material3", "1.4.0", "compile"),
    ("androidx.activity", "activity-compose", "1.12.4", "compile"),
    ("androidx.lifecycle", "lifecycle-viewmodel-ktx", "2.10.0", "compile"),
    ("androidx.lifecycle", "lifecycle-viewmodel-compose", "2.10.0", "compile"),
    ("androidx.lifecycle", "lifecycle-runtime-compose", "2.10.0", "compile"),
    ("androidx.lifecycle", "lifecycle-viewmodel-navigation3", "2.10.0", "compile"),
    ("androidx.navigation3", "navigation3-runtime", "1.1.4", "compile"),
    ("androidx.navigation3", "navigation3-ui", "1.1.4", "compile"),
    ("org.jetbrains.kotlinx", "kotlinx-coroutines-android", "1.10.2", "compile"),
    ("org.jetbrains.kotlinx", "kotlinx-serialization-core", "1.9.0", "compile"),
    ("io.insert-koin", "koin-android", "4.1.1", "compile"),
    ("io.insert-koin", "koin-compose-viewmodel", "4.1.1", "compile"),
    ("io.coil-kt.coil3", "coil-compose", "3.3.0", "compile"),
    ("io.coil-kt.coil3", "coil-network-okhttp", "3.3.0", "compile"),
    ("com.google.code.gson", "gson", "2.13.2", "compile"),
    ("com.squareup.okhttp3", "okhttp", "4.12.0", "compile"),
    ("com.android.billingclient", "billing", "8.0.0", "compile"),
    ("com.google.android.play", "review", "2.0.2", "compile"),
    ("com.google.android.gms", "play-services-location", "21.3.0", "compile"),
    ("com.google.android.gms", "play-services-ads-identifier", "18.0.1", "compile"),
    ("com.google.firebase", "firebase-messaging", "25.0.1", "compile"),
    ("com.google.firebase", "firebase-perf", "22.0.5", "compile"),
    ("com.google.firebase", "firebase-crashlytics", "20.0.6", "compile"),
    ("com.makeramen", "roundedimageview", "2.3.0", "compile"),
    # Compile-time only: the JVM Conscrypt (same org.conscrypt.Conscrypt API) and android.jar.
    ("org.conscrypt", "conscrypt-openjdk-uber", "2.8.0", "provided"),
    ("org.robolectric", "android-all", "15-robolectric-14663667-2", "provided"),
    ("junit", "junit", "4.13.2", "test"),
    ("org.robolectric", "robolectric", "4.18.1", "test"),
    ("androidx.test", "core", "1.7.0", "test"),
    ("androidx.test.ext", "junit", "1.3.0", "test"),
    ("androidx.compose.ui", "ui-test-junit4", "1.11.4", "test"),
    ("androidx.compose.ui", "ui-test-manifest", "1.11.4", "test"),
]

# Groups (or artifact-name prefixes) that Gradle keeps at one version (BOMs / Gradle-metadata constraints).
ALIGNED = ["androidx.lifecycle:", "androidx.activity:", "androidx.fragment:", "androidx.navigation3:",
           "androidx.savedstate:", "androidx.compose.ui:|androidx.compose.foundation:|androidx.compose.runtime:|"
           "androidx.compose.animation:", "io.insert-koin:", "io.coil-kt.coil3:", "org.jetbrains.kotlin:kotlin-",
           "org.jetbrains.kotlinx:kotlinx-coroutines-", "org.jetbrains.kotlinx:kotlinx-serialization-"]
# Gradle redirects these to androidx; conscrypt-android's JNI classes would shadow the JVM Conscrypt.
DROPPED = re.compile(r"^(org\.jetbrains\.compose\.|org\.jetbrains\.androidx\.|org\.jetbrains\.skiko:|org\.conscrypt:conscrypt-android$)")

REPO = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
POM = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "pom.xml")


def path(g, a, v, ext="pom"):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.{ext}")


def fetch(coords, ext="pom"):
    """Lets Maven download the POMs (with their parents) or Gradle .module files that the local repository lacks."""
    missing = sorted({c for c in coords if not os.path.exists(path(*c, ext))})
    if not missing:
        return
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{ext}</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v in missing)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>tmp</artifactId>"
                    f"<version>0</version><dependencies>{deps}</dependencies></project>")
        subprocess.run(["mvn", "-B", "-q", f"-Dmaven.repo.local={REPO}", "-f", os.path.join(d, "pom.xml"),
                        "dependency:resolve"], check=True)


def vkey(v):
    """Orders versions: numbers numerically, a release above its alpha/beta/rc."""
    main, _, qual = v.partition("-")
    nums = tuple(int(x) if x.isdigit() else 0 for x in main.split("."))
    return nums + ((1,) if not qual else (0, qual))


def newest(*vs):
    return max((v for v in vs if v), key=vkey)


def clean(v):
    """'[1.2.3]' or '[1.2,2.0)' -> the (lower) version named."""
    return v.strip("[]() ").split(",")[0].strip()


def aligned(g, a):
    return next((group for group in ALIGNED if any(f"{g}:{a}".startswith(p) for p in group.split("|"))), None)


MODELS = {}


def model(g, a, v):
    """Packaging, dependencies and dependencyManagement of a POM, with its parents and properties."""
    if (g, a, v) in MODELS:
        return MODELS[(g, a, v)]
    fetch([(g, a, v)])
    text = open(path(g, a, v), encoding="utf-8").read()
    root = ET.fromstring(text.encode())
    for e in root.iter():
        e.tag = e.tag.split("}")[-1]  # drop the POM namespace
    t = lambda e, p: (e.findtext(p) or "").strip()
    props, mgmt = {}, {}
    parent = root.find("parent")
    if parent is not None:
        pm = model(t(parent, "groupId"), t(parent, "artifactId"), t(parent, "version"))
        props.update(pm["props"])
        mgmt.update(pm["mgmt"])
    ver = t(root, "version") or t(parent, "version")
    props.update({"project.version": ver, "version": ver, "project.groupId": t(root, "groupId") or t(parent, "groupId")})
    for p in root.findall("properties/*"):
        props[p.tag] = (p.text or "").strip()

    def interp(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    for d in root.findall("dependencyManagement/dependencies/dependency"):
        dg, da, dv = interp(t(d, "groupId")), interp(t(d, "artifactId")), clean(interp(t(d, "version")))
        if t(d, "scope") == "import":
            mgmt.update(model(dg, da, dv)["mgmt"])
        else:
            mgmt[(dg, da)] = dv
    deps = []
    for d in root.findall("dependencies/dependency"):
        if t(d, "optional") == "true" or t(d, "scope") in ("test", "provided", "system"):
            continue
        dg, da = interp(t(d, "groupId")), interp(t(d, "artifactId"))
        deps.append((dg, da, clean(interp(t(d, "version"))) or mgmt.get((dg, da), "")))
    m = {"packaging": t(root, "packaging") or "jar", "props": props, "mgmt": mgmt, "deps": deps,
         "gradle": "published-with-gradle-metadata" in text}
    MODELS[(g, a, v)] = m
    return m


def variant(g, a, v):
    """The Android (else JVM) variant of a multiplatform library, as Gradle picks it from the metadata;
    a variant named directly (an -android/-jvm POM names its siblings' -jvm) goes back to its root first."""
    with open(path(g, a, v, "module"), encoding="utf-8") as f:
        meta = json.load(f)
    root = meta.get("component", {})
    if root.get("module", a) != a:
        fetch([(root["group"], root["module"], root["version"])])
        fetch([(root["group"], root["module"], root["version"])], "module")
        target = variant(root["group"], root["module"], root["version"])
        return target if target and target[:2] != (g, a) else None
    variants = meta.get("variants", [])
    for platform in ("androidJvm", "jvm"):
        for var in variants:
            attrs = var.get("attributes", {})
            if attrs.get("org.jetbrains.kotlin.platform.type") == platform and "available-at" in var \
                    and attrs.get("org.gradle.usage") in ("java-runtime", "java-api"):
                at = var["available-at"]
                return at["group"], at["module"], at["version"]
    return None


def walk(roots, pins, requested, dropped, redirected):
    """The (g, a) of everything reachable from roots, each taken at the newest version known so far."""
    def version(g, a, v):
        if (g, a) in MANAGED:
            return MANAGED[(g, a)]
        group = aligned(g, a)
        return newest(v, pins.get((g, a)), requested.get((g, a)),
                      *(rv for k, rv in requested.items() if group and aligned(*k) == group))

    seen, frontier = {}, list(roots)
    while frontier:
        frontier = [(g, a, version(g, a, v)) for g, a, v in frontier if (g, a) not in seen]
        fetch(frontier)
        fetch([c for c in frontier if model(*c)["gradle"]], "module")
        nxt = []
        for g, a, v in frontier:
            if (g, a) in seen:
                continue
            seen[(g, a)] = v
            target = model(g, a, v)["gradle"] and variant(g, a, v)
            deps = [target] if target else model(g, a, v)["deps"]
            if target:
                redirected.add((g, a))
            for dg, da, dv in deps:
                if DROPPED.match(f"{dg}:{da}"):
                    dropped.add(f"{dg}:{da}")
                    continue
                requested[(dg, da)] = newest(requested.get((dg, da)), dv)
                nxt.append((dg, da, dv))
        frontier = nxt
    return seen


# Versions pinned in pom.xml's <dependencyManagement> (the generated entries then name no version).
MANAGED = {}


def main():
    pom = open(POM, encoding="utf-8").read()
    mgmt = pom[pom.index("<dependencyManagement>"):pom.index("</dependencyManagement>")]
    for g, a, v in re.findall(r"<groupId>(.*?)</groupId>\s*<artifactId>(.*?)</artifactId>\s*<version>(.*?)</version>", mgmt):
        MANAGED[(g, a)] = v

    pins = {}
    while True:
        requested = {(g, a): v for g, a, v, _ in DIRECT}
        dropped, redirected = set(), set()
        main_set = walk([(g, a, v) for g, a, v, s in DIRECT if s == "compile"], pins, requested, dropped, redirected)
        test_set = walk([(g, a, v) for g, a, v, s in DIRECT if s == "test"], pins, requested, dropped, redirected)
        new = {k: newest(pins.get(k), v) for k, v in requested.items()}
        new.update({k: newest(new[k], v) for k, v in {**main_set, **test_set}.items()})
        for group in ALIGNED:
            keys = [k for k in new if aligned(*k) == group]
            if keys:
                top = newest(*(new[k] for k in keys))
                new.update({k: top for k in keys})
        new.update(MANAGED)
        if new == pins:
            break
        pins = new

    scope = {(g, a): s for g, a, _, s in DIRECT if s == "provided"}
    rows = []
    for key in sorted((set(main_set) | set(test_set) | set(scope)) - redirected):
        g, a = key
        m = model(g, a, pins[key])
        if m["packaging"] == "pom":
            continue
        typ = "aar" if m["packaging"] == "aar" else "jar"
        rows.append((g, a, None if key in MANAGED else pins[key], typ,
                     scope.get(key) or ("compile" if key in main_set else "test")))

    xml = "".join(
        f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>"
        + (f"<version>{v}</version>" if v else "") + (f"<type>{t}</type>" if t != "jar" else "")
        + (f"<scope>{s}</scope>" if s != "compile" else "")
        + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n"
        for g, a, v, t, s in rows)
    begin, end = "<!-- GENERATED by tools/gen-pom-deps.py: do not edit -->\n", "    <!-- END GENERATED -->"
    start, stop = pom.index(begin) + len(begin), pom.index(end)
    open(POM, "w", encoding="utf-8").write(pom[:start] + xml + pom[stop:])
    print(f"{len(rows)} dependencies ({sum(r[3] == 'aar' for r in rows)} AARs) written to pom.xml", file=sys.stderr)
    if dropped:
        print("left out (Gradle redirects these to androidx): " + " ".join(sorted(dropped)), file=sys.stderr)


if __name__ == "__main__":
    main()
