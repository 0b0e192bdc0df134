package support.estructuras;

/** Pila: solo se usa como tipo de un campo (AI_StateMachine.pDireccion) */
public class Pila
{
}
