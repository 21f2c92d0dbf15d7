package com.renrivel.customer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renrivel.customer.permission.C2D_MESSAGE";
    }
}
