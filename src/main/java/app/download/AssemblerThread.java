/*
 * Runs a BlockAssembler's assembly loop on its own thread and ends quietly if that loop is
 * interrupted.
 */
package app.download;

class AssemblerThread extends Thread {
    final BlockAssembler assembler;

    AssemblerThread(BlockAssembler that) {
        this.assembler = that;
    }

    @Override
    public void run() {
        try {
            assembler.runAssembly();
        }
        catch (InterruptedException ie) {
        
        }

    }

}
