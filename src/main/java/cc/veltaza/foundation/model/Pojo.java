package cc.veltaza.foundation.model;

// The base class of the model objects
public class Pojo {
}
