// Holds no class on purpose: maven-compiler-plugin's "dagger-component" execution (pom.xml) compiles
// this folder, and a source without a class file is always stale, so the Dagger component and the
// factories it needs are made again on every build.
