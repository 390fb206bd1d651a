package b.c.b.b.z;

public interface a extends b_2 {}
