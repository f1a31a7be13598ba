/*
 * Holds up to three photo slots for a car listing (face, license and salesman) plus an int flag,
 * and is Serializable so the whole set can be passed or saved. Each slot is a CarImage, an inner
 * class bound to its enclosing params object. The slots stay null until a setInit method or a
 * setter fills them. A CarImage keeps a local path, a path and a url, an upload status and a
 * separate state.
 */
package com.zendalin.model;

import java.io.Serializable;

public class CarPhotoPickerParams implements Serializable {
    private int unsigned;
    private CarImage face;
    private CarImage license;
    private CarImage salesman;

    public int getUnsigned() {
        return unsigned;
    }

    public void setUnsigned(int unsigned) {
        this.unsigned = unsigned;
    }

    public CarImage getFace() {
        return face;
    }

    /**
     * Replaces face with a new empty CarImage whose status is WAITUPLOAD, dropping any earlier
     * image; setInitLicense and setInitSalesman do the same for their slots.
     */
    public void setInitFace() {
        this.face = new CarImage();
    }

    public CarImage getLicense() {
        return license;
    }

    public void setInitLicense() {
        this.license = new CarImage();
    }

    public CarImage getSalesman() {
        return salesman;
    }

    public void setInitSalesman() {
        this.salesman = new CarImage();
    }

    public void setFace(CarImage face) {
        this.face = face;
    }

    public void setLicense(CarImage license) {
        this.license = license;
    }

    public void setSalesman(CarImage salesman) {
        this.salesman = salesman;
    }

    @Override
    public String toString() {
        // unsigned is left out of this text, and a null slot prints as null.
        return "CarPhotoPickerParams [face=" + face + ", license=" + license
                + ", salesman=" + salesman + "]";
    }

    /**
     * Not static, so each CarImage holds a reference to its CarPhotoPickerParams, and serializing
     * one also serializes that outer object; creating one outside this class needs an outer
     * instance.
     */
    public class CarImage implements Serializable {
        private String local_path;
        private String path;
        private String url;
        /**
         * Values for status: 0 is uploading, 1 is waiting and 2 is uploaded.
         */
        public static final int UPLOADIND = 0;
        public static final int WAITUPLOAD = 1;
        public static final int UPLOADED = 2;
        /**
         * Starts at WAITUPLOAD (1) and is public with no getter or setter; state below is a
         * separate field that none of these constants describe.
         */
        public int status = 1;
        private int state;
        private ImagePathModel.PICTYPE picType;

        public CarImage() {

        }

        /**
         * Leaves status at 1, state at 0 and picType null.
         */
        public CarImage(String l_path, String path, String url) {
            this.local_path = l_path;
            this.path = path;
            this.url = url;

        }

        public String getLocal_path() {
            return local_path;
        }

        public void setLocal_path(String local_path) {
            this.local_path = local_path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public ImagePathModel.PICTYPE getPicType() {
            return picType;
        }

        public void setPicType(ImagePathModel.PICTYPE picType) {
            this.picType = picType;
        }
    }
}
